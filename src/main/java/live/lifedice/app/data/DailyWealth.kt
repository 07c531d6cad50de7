/*
 * Holds a score, tier, time slots, direction and action lists as one serializable value.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization treats each key as optional and
 * decodes a missing key as null instead of failing.
 */
@Serializable
data class DailyWealth(
    val score: Double? = null,
    val tier: Int? = null,
    val tierLabel: String? = null,
    val tierColor: String? = null,
    val oneLiner: String? = null,
    val timeSlots: List<WealthSlot>? = null,
    val direction: String? = null,
    val directionWx: String? = null,
    val actions: List<String>? = null,
    val avoid: List<String>? = null,
    val wear: String? = null,
)
