/*
 * Serializable record of one ranking row; every field defaults to null, so keys missing from input
 * decode without error.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class RankEntry(
    val score: Int? = null,
    val isSelf: Boolean? = null,
    val revealed: Boolean? = null,
    val name: String? = null,
    val isManual: Boolean? = null,
)
