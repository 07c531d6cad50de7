package live.lifedice.app.data

import kotlinx.serialization.Serializable

// Category-wise task advice
@Serializable
data class TaskAdvice(
    val map: Map<String, List<String>>? = null,
    val love: LoveAdvice? = null,
    val study: StudyAdvice? = null,
    val noble: NobleAdvice? = null,
    val travel: TravelAdvice? = null,
    val expression: ExpressAdvice? = null
)
