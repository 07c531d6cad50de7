/*
 * Serializable record for one HealthRiskYear entry, with every field optional.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Null defaults let kotlinx.serialization decode input that omits any of these keys.
 */
@Serializable
data class HealthRiskYear(
    val year: Int? = null,
    val age: Int? = null,
    val level: String? = null,
    val parts: List<String>? = null,
    val note: String? = null
)
