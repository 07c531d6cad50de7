/*
 * Holds one friend's bond data and profile fields as a kotlinx.serialization model.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so JSON that omits a key still decodes, leaving
 * that property null.
 */
@Serializable
data class BondFriend(
    val friendId: Int? = null,
    val bonds: List<PublicBond>? = null,
    val bondsTotal: Int? = null,
    val lockedCount: Int? = null,
    val name: String? = null,
    val className: String? = null,
    val classNameEn: String? = null,
    val gender: String? = null,
    val note: String? = null,
    val favorite: Boolean? = null,
    val createdAt: String? = null,
)
