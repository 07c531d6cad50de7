/*
 * Serializable record of a name, persona and color tag; absent fields decode as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class LoveCeleb(
    val name: String? = null,
    val persona: String? = null,
    val colorTag: String? = null
)
