/*
 * Serializable percentage and level pair; both default to null when absent from input.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BondRarity(
    val pct: Double? = null,
    val level: String? = null
)
