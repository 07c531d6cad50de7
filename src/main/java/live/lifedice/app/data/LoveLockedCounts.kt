/*
 * Serializable set of four optional integer counts; any field missing when decoded stays null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class LoveLockedCounts(
    val fateYears: Int? = null,
    val peachCalendar: Int? = null,
    val warningYears: Int? = null,
    val celebrities: Int? = null
)
