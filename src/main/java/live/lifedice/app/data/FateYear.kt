/*
 * Serializable record of one year, where every field is nullable and defaults to null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Defaults make each property optional when decoding.
 */
@Serializable
data class FateYear(
    val year: Int? = null,
    val age: Int? = null,
    val type: String? = null,
    val intensity: String? = null,
    val reason: String? = null,
    val score: Int? = null,
    val signals: List<String>? = null,
    val tone: String? = null
)
