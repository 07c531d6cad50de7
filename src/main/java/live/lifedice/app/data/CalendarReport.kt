package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * 流年运势报告，所有字段均可缺省：
 * - calendar      — 按月展望列表
 * - isMember      — 是否为成员
 * - currentMonth  — 当前月份
 * - yearTip       — 年度提示
 * - previewTeaser — 预览文案
 * - coldRead      — 导师解读
 */
@Serializable
data class CalendarReport(
    val calendar: List<MonthlyOutlook>? = null,
    val isMember: Boolean? = null,
    val currentMonth: Int? = null,
    val yearTip: String? = null,
    val previewTeaser: String? = null,
    val coldRead: GuideColdRead? = null,
)
