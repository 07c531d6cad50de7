/*
 * Serializable record of three optional strings and an optional list of integer days, each
 * defaulting to null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class MonthLucky(
    val keyword: String? = null,
    val color: String? = null,
    val direction: String? = null,
    val days: List<Int>? = null,
)
