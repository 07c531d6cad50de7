/*
 * Pairs a status with bondsTotal; a missing key decodes to its null default.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FriendRequestResult(
    val status: String? = null,
    val bondsTotal: Int? = null,
)
