/*
 * A serializable entry for one year's warning, in which each field defaults to null so that absent
 * keys still decode.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class LoveWarningYear(
    val year: Int? = null,
    val age: Int? = null,
    val riskLevel: String? = null,
    val type: String? = null,
    val advice: String? = null
)
