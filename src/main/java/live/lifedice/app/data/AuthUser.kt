/*
 * User record whose decoding fails without id; the other fields default to null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthUser(
    val id: Int,
    val displayName: String? = null,
    val characterName: String? = null,
    val className: String? = null
)
