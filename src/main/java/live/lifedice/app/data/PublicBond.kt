package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * 羁绊的公开描述；所有字段均可缺省，默认为 null。
 */
@Serializable
data class PublicBond(
    val name: String? = null,
    val icon: String? = null,
    val pieces: Int? = null,
    val category: String? = null,
    val weight: Int? = null,
    val desc: String? = null,
    val bonus: String? = null,
    val effect: BondEffect? = null,
    val subtitle: String? = null
)
