/*
 * Models one decoded response as a flat set of optional flags, counts, scores and strings, plus
 * nested bond, pillar and retest objects and an error string.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so kotlinx.serialization decoding succeeds when
 * any key is missing. Callers must null-check each field, and an absent key cannot be told apart
 * from an explicit JSON null.
 */
@Serializable
data class CompatResponse(
    val sample: Boolean? = null,
    val exampleName: String? = null,
    val lockedBoosts: Boolean? = null,
    val isMember: Boolean? = null,
    val locked: Boolean? = null,
    val bondCount: Int? = null,
    val hourKnown: Boolean? = null,
    val topBond: CompatBond? = null,
    val allBonds: List<CompatBond>? = null,
    val xiangchu: Xiangchu? = null,
    val tiaoHouKind: String? = null,
    val tiaoHouLevel: String? = null,
    val tiaoHouReason: String? = null,
    val tiaoHouMutual: Boolean? = null,
    val tianyiHit: Boolean? = null,
    val tianyiDouble: Boolean? = null,
    val guirenScore: Int? = null,
    val guirenTier: String? = null,
    val guirenSignals: List<String>? = null,
    val deep: CompatDeep? = null,
    val pillars: CompatPillars? = null,
    val saved: Boolean? = null,
    val manualFriendId: Int? = null,
    val historyId: Int? = null,
    val retest: Retest? = null,
    val error: String? = null,
)
