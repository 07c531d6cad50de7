/*
 * A serializable record of advice fields, each nullable and defaulting to null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding accept input missing any field.
 */
@Serializable
data class LoveAdvice(
    val taohuaDirection: String? = null,
    val taohuaZodiac: String? = null,
    val liuheZodiac: String? = null,
    val dateDirection: String? = null,
    val bestTimeSlot: TimeSlotAdvice? = null,
    val altTimeSlots: List<TimeSlotAdvice>? = null,
    val wear: String? = null,
    val oneLiner: String? = null,
)
