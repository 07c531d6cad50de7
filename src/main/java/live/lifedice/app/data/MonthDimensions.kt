/*
 * Serializable monthly record holding an optional MonthDimCell for each of five areas; any area
 * not supplied defaults to null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class MonthDimensions(
    val career: MonthDimCell? = null,
    val wealth: MonthDimCell? = null,
    val social: MonthDimCell? = null,
    val love: MonthDimCell? = null,
    val body: MonthDimCell? = null,
)
