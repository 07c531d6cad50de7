package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** 改卦额度：已用、剩余、上限与天数。 */
@Serializable
data class EditQuota(
    val used: Int? = null,
    val remaining: Int? = null,
    val limit: Int? = null,
    val days: Int? = null,
)
