package live.lifedice.app.data

import kotlinx.serialization.Serializable

// 桃花运报告：所有字段可空，缺省为 null
@Serializable
data class LoveReport(
    val coldRead: GuideColdRead? = null,
    val spouseImage: SpouseImage? = null,
    val fateYears: List<FateYear>? = null,
    val warningYears: List<LoveWarningYear>? = null,
    val marriageType: MarriageTypeBlock? = null,
    val direction: FateDirection? = null,
    val peachCalendar: List<PeachMonth>? = null,
    val peakWindow: String? = null,
    val guide: FateGuide? = null,
    val currentScore: CurrentScore? = null,
    val shenSha: LoveShenSha? = null,
    val celebrities: List<LoveCeleb>? = null,
    val isMember: Boolean? = null,
    val previewTeaser: String? = null,
    val lockedCounts: LoveLockedCounts? = null
)
