/*
 * Holds one friend request for kotlinx.serialization; every field defaults to null, so absent keys
 * decode as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FriendRequestItem(
    val requestId: Int? = null,
    val name: String? = null,
    val className: String? = null,
    val classNameEn: String? = null,
    val gender: String? = null,
    val note: String? = null,
    val status: String? = null,
)
