package live.lifedice.app.data

import kotlinx.serialization.Serializable

// ============================================================
// 命运分段（时间）
// ============================================================

@Serializable
data class DestinySegment(
    val ageRange: String? = null,
    val phase: String? = null,
    val domain: String? = null,
    val isCurrent: Boolean? = null,
    val isPast: Boolean? = null,
    val isFuture: Boolean? = null,
    val verdict: String? = null,
    val totalScore: Int? = null,
    val ganZhi: String? = null,
    val isXiYong: Boolean? = null,
    val shiShen: String? = null,
    val theme: String? = null,
    val narrative: String? = null,
    val focusItems: List<String>? = null,
    val cautionItems: List<String>? = null,
    val script: DayunScript? = null,
    val buffs: List<DestinyEffect>? = null,
    val debuffs: List<DestinyEffect>? = null
)
