/*
 * Serializable record of four optional direction strings; any field left out of the input stays
 * null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FateDirection(
    val primary: String? = null,
    val secondary: String? = null,
    val detail: String? = null,
    val travelTip: String? = null,
)
