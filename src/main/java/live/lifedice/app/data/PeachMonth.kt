/*
 * Serializable record of a month, its day numbers and zhi.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Null defaults make every key optional when decoding.
 */
@Serializable
data class PeachMonth(
    val month: Int? = null,
    val days: List<Int>? = null,
    val zhi: String? = null
)
