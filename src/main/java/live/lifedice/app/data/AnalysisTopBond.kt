/*
 * Holds one bond entry as a kotlinx-serializable record; every field defaults to null, so keys
 * missing from the input still decode.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AnalysisTopBond(
    val key: String? = null,
    val name: String? = null,
    val icon: String? = null,
    val tier: String? = null,
    val weight: Int? = null,
    val desc: String? = null,
    val effect: BondEffect? = null,
    val bonus: String? = null,
    val rarity: BondRarity? = null,
)
