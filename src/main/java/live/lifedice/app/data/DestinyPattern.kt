/*
 * Holds optional text fields and string lists describing a pattern, serializable with
 * kotlinx.serialization.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding accepts input that omits any of them.
 */
@Serializable
data class DestinyPattern(
    val primary: String? = null,
    val secondary: String? = null,
    val reasoning: String? = null,
    val lifeScript: String? = null,
    val strengths: List<String>? = null,
    val weaknesses: List<String>? = null,
    val bestAge: String? = null,
    val motto: String? = null,
    val nameEn: String? = null
)
