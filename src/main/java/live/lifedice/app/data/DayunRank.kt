/*
 * Holds an optional GuideDayun with its score, tag and two labels.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys decode without error.
 */
@Serializable
data class DayunRank(
    val dayun: GuideDayun? = null,
    val score: Int? = null,
    val tag: String? = null,
    val label: String? = null,
    val labelEn: String? = null,
)
