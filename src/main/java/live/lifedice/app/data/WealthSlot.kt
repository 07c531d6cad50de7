/*
 * Serializable record of three optional strings, each defaulting to null so partial input decodes.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class WealthSlot(
    val zhi: String? = null,
    val label: String? = null,
    val why: String? = null
)
