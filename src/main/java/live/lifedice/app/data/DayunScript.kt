package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * 大运叙事脚本：
 *   { theme, narrative, threeDo, twoAvoid, highlightYears, lowYears }
 */
@Serializable
data class DayunScript(
    val theme: String? = null,
    val narrative: String? = null,
    val threeDo: List<String>? = null,
    val twoAvoid: List<String>? = null,
    val highlightYears: String? = null,
    val lowYears: String? = null,
)
