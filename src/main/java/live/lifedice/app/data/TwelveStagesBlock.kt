/*
 * Holds the current year's stage and a list of upcoming years, all optional.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TwelveStagesBlock(
    val currentYear: TwelveStageYear? = null,
    val upcoming: List<TwelveStageYear>? = null
)
