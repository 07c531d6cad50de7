/*
 * Serializable advice with nullable direction strings, a nested time slot and a one-line summary.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TravelAdvice(
    val yimaDirection: String? = null,
    val avoidDirection: String? = null,
    val timeSlot: TimeSlotAdvice? = null,
    val oneLiner: String? = null
)
