/*
 * Holds a health report as one serializable record of a score, text fields and lists of nested
 * report types, any of which may be absent.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Every property is nullable with a null default, so decoding input that lacks a key gives null
 * instead of failing, and readers must null-check each field.
 */
@Serializable
data class HealthReport(
    val healthScore: Double? = null,
    val element: String? = null,
    val painPoints: List<HealthPainPoint>? = null,
    val wxIssues: List<HealthWxIssue>? = null,
    val stressOutlets: List<String>? = null,
    val rhythm: String? = null,
    val weakParts: List<String>? = null,
    val riskYears: List<HealthRiskYear>? = null,
    val isMember: Boolean? = null,
    val constitution: String? = null,      // 体质类型
    val narrative: String? = null,
    val prescription: String? = null,      // 健康处方
    val alertWindows: List<String>? = null,
    val coldRead: GuideColdRead? = null,
    val previewTeaser: String? = null,
    val healthWarningYears: List<HealthWarningYear>? = null,
    val chronicTendency: ChronicTendency? = null,
    val careSeason: CareSeason? = null,
    val bodyShenSha: BodyShenSha? = null,  // 身体神煞
)
