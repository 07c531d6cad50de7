package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * 婚姻类型 block.
 *
 * 所有字段 nullable.
 */
@Serializable
data class MarriageTypeBlock(
    val type: String? = null,
    val emoji: String? = null,
    val oneLiner: String? = null,
    val characteristics: List<String>? = null,
    val howToNurture: String? = null,
    val watchOut: String? = null,
)
