/*
 * Serializable record for one friend-search hit; every field defaults to null, so payloads missing
 * any key still decode.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FriendSearchResult(
    val recipientId: Int? = null,
    val name: String? = null,
    val className: String? = null,
    val classNameEn: String? = null,
    val gender: String? = null,
    val relation: String? = null,
    val hasCharacter: Boolean? = null,
)
