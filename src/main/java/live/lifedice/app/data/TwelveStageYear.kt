/*
 * Pairs an optional year with its stage cell; either is null when absent from the data.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TwelveStageYear(
    val year: Int? = null,
    val stage: TwelveStageCell? = null
)
