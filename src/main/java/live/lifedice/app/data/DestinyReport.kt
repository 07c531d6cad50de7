/*
 * Models a report as one kotlinx.serialization object holding period segments, trend points,
 * rankings, milestones and teaser text.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a payload that omits a key still decodes,
 * and callers must null-check each field before use.
 */
@Serializable
data class DestinyReport(
    val seasons: List<DestinySegment>? = null,
    val past10y: DestinySegment? = null,
    val current10y: DestinySegment? = null,
    val next10y: DestinySegment? = null,
    val trendLine: List<TrendPoint>? = null,
    val dayunBoundaries: List<Int>? = null,
    val currentAge: Int? = null,
    val isMember: Boolean? = null,
    val summary: String? = null,
    val coldRead: GuideColdRead? = null,
    val pattern: DestinyPattern? = null,
    val topDayuns: List<DayunRank>? = null,
    val topDayunsTeaser: List<DayunTeaser>? = null,
    val lifeMilestones: List<LifeMilestone>? = null,
    val lifeThemes: LifeThemes? = null,
    val previewTeaser: String? = null,
)
