/*
 * Serializable record with five nullable fields; any field missing from the input stays null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class WantedResponse(
    val zodiacs: List<String>? = null,
    val metaphor: String? = null,
    val name: String? = null,
    val className: String? = null,
    val code: String? = null
)
