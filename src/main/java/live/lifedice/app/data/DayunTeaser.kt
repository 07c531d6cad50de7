package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * 大运 teaser：
 *   { ageRange, label }
 */
@Serializable
data class DayunTeaser(
    val ageRange: String? = null,
    val label: String? = null,
)
