/*
 * Serializable set of four optional integer counts, each left null when missing from decoded
 * input.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ProsperityLockedCounts(
    val goldenYearsFuture: Int? = null,
    val annualCurveYears: Int? = null,
    val fiveYearPlan: Int? = null,
    val twelveStages: Int? = null,
)
