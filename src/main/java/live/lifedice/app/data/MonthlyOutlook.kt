package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** 单月运势 */
@Serializable
data class MonthlyOutlook(
    val month: Int? = null,
    val seq: Int? = null,
    val isCurrent: Boolean? = null,
    val ganZhi: String? = null,
    val displayMonth: Int? = null,
    val dateRange: String? = null,
    val keyword: String? = null,
    val energy: String? = null,
    val score: Int? = null,
    val tone: String? = null,
    val shiShen: String? = null,
    val summary: String? = null,
    val tip: String? = null,
    val suitable: List<String>? = null,
    val avoid: List<String>? = null,
    val lucky: MonthLucky? = null,
    val dimensions: MonthDimensions? = null,
    val dimOverlays: List<String>? = null,
    val poem: MonthPoem? = null,
    val locked: Boolean? = null
) {
    /** 月份标识：优先 seq，兜底 month */
    val rowId: Int get() = seq ?: month ?: 0
}
