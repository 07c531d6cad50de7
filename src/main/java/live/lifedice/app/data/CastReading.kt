package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** 一次占卜的解读 DTO，各字段均可缺省为 null。 */
@Serializable
data class CastReading(
    val domain: String? = null,
    val domainName: String? = null,
    val domainIcon: String? = null,
    val domainSeal: Seal? = null,
    val tianLine: String? = null,
    val diLine: String? = null,
    val renText: String? = null,
    val advice: String? = null,
    val poem: String? = null,
    val tianFull: String? = null,
    val diFull: String? = null,
    val trend: String? = null,
    val vein: CastVein? = null,
    val mirror: CastMirror? = null,
    val action: String? = null,
    val guide: CastGuide? = null,
)
