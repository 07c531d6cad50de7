/*
 * Serializable reply in which each field falls back to null when absent.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val ok: Boolean? = null,
    val token: String? = null,
    val user: AuthUser? = null
)
