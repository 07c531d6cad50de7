/*
 * Serializable wrapper around one optional CharacterMe; a missing character key decodes to null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CharacterMeResponse(val character: CharacterMe? = null)
