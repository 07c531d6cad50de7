package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * A compat bond; every field is optional and defaults to null when absent.
 */
@Serializable
data class CompatBond(
    val key: String? = null,
    val name: String? = null,
    val icon: String? = null,
    val tier: String? = null,
    val weight: Int? = null,
    val desc: String? = null,
    val bonus: String? = null,
    val effect: BondEffect? = null,
)
