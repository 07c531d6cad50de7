package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** 护理的季节建议，字段均可空。 */
@Serializable
data class CareSeason(
    val bestSeason: String? = null,
    val riskSeason: String? = null,
    val detail: String? = null,
)
