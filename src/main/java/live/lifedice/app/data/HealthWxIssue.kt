/*
 * Serializable record of one health issue; every field defaults to null, so missing keys still
 * decode.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class HealthWxIssue(
    val element: String? = null,
    val status: String? = null,
    val organ: String? = null,
    val parts: List<String>? = null,
    val advice: String? = null
)
