/*
 * Serializable ranking payload whose every field defaults to null when absent from decoded input.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class RankingData(
    val total: Int? = null,
    val manual: List<RankManual>? = null,
    val dims: Map<String, List<RankEntry>>? = null,
)
