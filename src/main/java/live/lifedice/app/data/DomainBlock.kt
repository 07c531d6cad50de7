package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * 所有字段均可缺省，包括 `cards`。
 */
@Serializable
data class DomainBlock(
    val name: String? = null,
    val icon: String? = null,
    val color: String? = null,
    val deep: String? = null,
    val subtle: String? = null,
    val tag: String? = null,
    val summary: String? = null,
    val total: Int? = null,
    val cards: List<DomainCard>? = null,
)
