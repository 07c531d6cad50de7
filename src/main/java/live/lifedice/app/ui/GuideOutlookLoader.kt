/*
 * Fetches the calendar and destiny report sections from one endpoint at the same time, then writes
 * short localized status lines into the caller's map under "calendar" and "destiny". A failed or
 * empty section leaves its key unset.
 */
package live.lifedice.app.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import live.lifedice.app.data.CalendarReport
import live.lifedice.app.data.DestinyReport
import live.lifedice.app.data.L
import live.lifedice.app.data.Net
import live.lifedice.app.data.Session

/** 指南页状态条：并行拉取流年/命盘综述（/api/report），取本月关键词与格局文案写入 out；请求失败则跳过。 */
internal suspend fun CoroutineScope.loadGuideOutlooks(session: Session, out: MutableMap<String, String>) {
    // Both async blocks start before either is awaited, so the two requests overlap. Any exception
    // becomes null.
    val cal = async {
        try { Net.request<CalendarReport>("/api/report", "POST", mapOf("reportSection" to "calendar"), authToken = session.authToken) } catch (e: Exception) { null }
    }
    val des = async {
        try { Net.request<DestinyReport>("/api/report", "POST", mapOf("reportSection" to "destiny"), authToken = session.authToken) } catch (e: Exception) { null }
    }
    // Only the first month flagged current is used. If none is flagged, nothing is written.
    cal.await()?.calendar?.firstOrNull { it.isCurrent == true }?.let { m ->
        if (!m.keyword.isNullOrEmpty()) {
            val t = monthToneText(m.tone, L.en)
            // If keyword is "Growth" and the tone text is empty, the result is "This month:
            // Growth" with no separator.
            out["calendar"] = (if (L.en) "This month: " else "本月:") + m.keyword + (if (t.isEmpty()) "" else " · " + t)
        }
    }
    des.await()?.pattern?.primary?.takeIf { it.isNotEmpty() }?.let {
        out["destiny"] = (if (L.en) "Your pattern: " else "你的格局:") + it
    }
}
