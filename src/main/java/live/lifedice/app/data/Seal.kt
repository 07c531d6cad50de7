/*
 * Serializable holder of three optional strings, each null when missing.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Seal(
    val seal: String? = null,
    val tone: String? = null,
    val verdict: String? = null,
)
