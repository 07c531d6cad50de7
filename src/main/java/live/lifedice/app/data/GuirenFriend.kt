package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** 一位贵人候选好友。 */
@Serializable
data class GuirenFriend(
    val friendId: Int? = null,
    val name: String? = null,
    val className: String? = null,
    val classNameEn: String? = null,
    val gender: String? = null,
    val favorite: Boolean? = null,
    val note: String? = null,
    val isManual: Boolean? = null,
    val hourKnown: Boolean? = null,
    val topBond: AnalysisTopBond? = null,
    val allBondsCount: Int? = null,
    val allBonds: List<MemberBond>? = null,
    val tiaoHouKind: String? = null,
    val tiaoHouLevel: String? = null,
    val tiaoHouReason: String? = null,
    val tiaoHouMutual: Boolean? = null,
    val tianyiHit: Boolean? = null,
    val tianyiDouble: Boolean? = null,
    val tianyiZodiacs: List<String>? = null,
    val guirenScore: Int? = null,
    val guirenTier: String? = null,
    val guirenSignals: List<String>? = null,
    val oneLineHook: String? = null,
)
