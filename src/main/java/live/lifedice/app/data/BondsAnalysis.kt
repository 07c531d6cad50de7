/*
 * Holds one bonds analysis result, with every field nullable so any part may be missing.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so kotlinx.serialization can decode input that omits any of these
 * keys.
 */
@Serializable
data class BondsAnalysis(
    val isMember: Boolean? = null,
    val me: BondsMe? = null,
    val guiren: List<GuirenFriend>? = null,
    val ranking: RankingData? = null,
    val friendCount: Int? = null,
    val top3Global: List<GlobalBond>? = null,
    val totalPairs: Int? = null
)
