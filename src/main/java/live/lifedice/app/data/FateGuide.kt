/*
 * Serializable record of two optional string lists and two optional strings, all null unless
 * supplied.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FateGuide(
    val identify: List<String>? = null,
    val avoid: List<String>? = null,
    val bestApproach: String? = null,
    val proverb: String? = null,
)
