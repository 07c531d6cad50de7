/*
 * Serializable holder pairing an optional star rating with its reasons; missing fields decode as
 * null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Difficulty(
    val stars: Int? = null,
    val reasons: List<String>? = null
)
