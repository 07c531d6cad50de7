package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** 「表达与建议」。 */
@Serializable
data class ExpressAdvice(
    val expressColor:     String? = null,
    val expressDirection: String? = null,
    val timeSlot:         TimeSlotAdvice? = null,
    val wear:             String? = null,
    val oneLiner:         String? = null,
)
