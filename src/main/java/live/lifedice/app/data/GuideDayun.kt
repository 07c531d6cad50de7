package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** 大运。 */
@Serializable
data class GuideDayun(
    val gan: String? = null,
    val zhi: String? = null,
    val ageStart: Int? = null,
    val ageEnd: Int? = null,
    val shiShen: String? = null,
    val isXiYong: Boolean? = null,
)
