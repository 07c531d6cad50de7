/*
 * Serializable cell of four optional texts; any field absent from input decodes as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TwelveStageCell(
    val stage: String? = null,
    val plain: String? = null,
    val meaning: String? = null,
    val intensity: String? = null,
)
