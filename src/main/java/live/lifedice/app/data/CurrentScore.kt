/*
 * Serializable score record; every field defaults to null, so decoded input may omit any of them.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CurrentScore(
    val score: Int? = null,
    val level: String? = null,
    val oneLiner: String? = null,
    val factors: List<String>? = null,
)
