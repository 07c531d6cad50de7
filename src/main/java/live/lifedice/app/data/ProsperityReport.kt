/*
 * Holds one prosperity reading as a kotlinx-serializable data class; every field is nullable and
 * defaults to null, so a payload missing any key still decodes with that section null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Because all defaults are null, decoding an empty object yields a report with every section
 * absent.
 */
@Serializable
data class ProsperityReport(
    val wealth: WealthBlock? = null,
    val career: CareerBlock? = null,
    val marriage: MarriageBlock? = null,
    val goldenYears: List<GoldenYear>? = null,
    val coreStory: String? = null,
    val isMember: Boolean? = null,
    val dayMasterStrength: String? = null,
    val xiYong: GuideXiYong? = null,
    val coldRead: GuideColdRead? = null,
    val annualCurve: List<AnnualPoint>? = null,
    val twelveStages: TwelveStagesBlock? = null,
    val fiveYearPlan: List<YearPlan>? = null,
    val careerArchetype: CareerArchetype? = null,
    val previewTeaser: String? = null,
    val lockedCounts: ProsperityLockedCounts? = null
)
