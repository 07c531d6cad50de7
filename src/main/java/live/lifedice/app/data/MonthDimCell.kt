/*
 * Serializable theme and advice pair; missing keys decode as null through the defaults.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class MonthDimCell(
    val theme: String? = null,
    val advice: String? = null
)
