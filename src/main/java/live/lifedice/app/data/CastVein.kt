/*
 * Holds a serializable record of an axis, a note and text lines.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so input missing any key still decodes.
 */
@Serializable
data class CastVein(
    val axis: String? = null,
    val axisNote: String? = null,
    val lines: List<String>? = null,
)
