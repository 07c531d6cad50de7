/*
 * Serializable reply with two optional flags, each null when its key is absent.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class OkResponse(val ok: Boolean? = null, val favorited: Boolean? = null)
