/*
 * Holds advice decoded with kotlinx.serialization; every field defaults to null, so keys missing
 * from the input decode without error.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class NobleAdvice(
    val tianyiZodiacs: List<String>? = null,
    val tianyiDirections: List<String>? = null,
    val timeSlot: TimeSlotAdvice? = null,
    val wear: String? = null,
    val oneLiner: String? = null,
)
