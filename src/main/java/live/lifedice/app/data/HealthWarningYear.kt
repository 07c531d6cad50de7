/*
 * Describes one health warning entry that is read or written through kotlinx serialization.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so input missing any key still decodes.
 */
@Serializable
data class HealthWarningYear(
    val year: Int? = null,
    val age: Int? = null,
    val riskLevel: String? = null,
    val type: String? = null,
    val parts: List<String>? = null,
    val advice: String? = null
)
