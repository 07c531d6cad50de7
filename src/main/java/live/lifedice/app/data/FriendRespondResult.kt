/*
 * Carries a decodable status and bonds total, each left null when absent.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FriendRespondResult(
    val status: String? = null,
    val bondsTotal: Int? = null
)
