/*
 * Serializable sample pairing an age with career and wealth values; absent fields decode as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TrendPoint(
    val age: Int? = null,
    val career: Double? = null,
    val wealth: Double? = null,
)
