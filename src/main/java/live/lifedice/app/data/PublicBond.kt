package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Публичное описание бонда; все поля необязательны и по умолчанию null.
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
