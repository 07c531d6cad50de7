/*
 * Serializable holder for four optional values, each defaulting to null when absent from input.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PillarSide(
    val gan: String? = null,
    val wx: String? = null,
    val strength: String? = null,
    val hourKnown: Boolean? = null,
)
