/*
 * Serializable cell pairing an optional star count with one text line; absent fields default to
 * null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DimCell(
    val stars: Int? = null,
    val line: String? = null
)
