/*
 * Serializable reply with two flags, a Xiangchu, CompatDeep and CompatPillars parts and an error
 * string; every field is nullable and defaults to null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class XiangchuResponse(
    val isMember: Boolean? = null,
    val locked: Boolean? = null,
    val xiangchu: Xiangchu? = null,
    val deep: CompatDeep? = null,
    val pillars: CompatPillars? = null,
    val error: String? = null,
)
