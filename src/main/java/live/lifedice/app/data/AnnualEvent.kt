/*
 * Serializable yearly season record; every field is nullable and defaults to null, so missing keys
 * decode as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AnnualEvent(
    val year: Int? = null,
    val seasonName: String? = null,
    val remainingMonths: Int? = null,
    val buffs: List<SeasonEffect>? = null,
    val debuffs: List<SeasonEffect>? = null,
)
