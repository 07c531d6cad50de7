/*
 * Serializable wrapper for a single optional code, which is null when the key is absent.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class InviteResponse(val code: String? = null)
