package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** 学习运 5 项建议 */
@Serializable
data class StudyAdvice(
    val wenchangDirection: String? = null,
    val studyColor: String? = null,
    val timeSlot: TimeSlotAdvice? = null,
    val wear: String? = null,
    val oneLiner: String? = null,
)
