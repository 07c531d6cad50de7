package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.L
import live.lifedice.app.data.MonthDimCell
import live.lifedice.app.data.MonthlyOutlook
import live.lifedice.app.ui.theme.LD

/** 五维深析 —— 标题下显示 "all|" overlay；爱情 / 身体两行的 overlay 用朱色。无 dims 则不渲染。en 标签英文。 */
@Composable
private fun DimsBlock(o: MonthlyOutlook, accent: Color) {
    val en = L.en
    // Without dimensions the whole block, header included, is skipped.
    val d = o.dimensions ?: return
    val ov = o.dimOverlays ?: emptyList()
    // Overlays are "key|text" strings and only the first match per key is used. drop(4) removes
    // the "all|" prefix, so "all|steady" shows "steady".
    val allOv = ov.firstOrNull { it.startsWith("all|") }?.drop(4)
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
        .background(accent.copy(alpha = 0.05f)).padding(11.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(if (en) "❖ FIVE DIMENSIONS" else "❖ 五维深析", color = accent, fontSize = 10.5.sp, fontWeight = FontWeight.Bold,
            letterSpacing = if (en) 1.2.sp else 2.sp)
        // An empty or missing "all" overlay adds no line under the header.
        if (!allOv.isNullOrEmpty()) Text(gStrip(allOv), color = LD.inkMute, fontSize = 11.5.sp, lineHeight = 16.sp)
        DimRow(if (en) "Career · work" else "事业 · 工作", "career", d.career, ov, false)
        DimRow(if (en) "Money · spending" else "财运 · 消费", "wealth", d.wealth, ov, false)
        DimRow(if (en) "People · social" else "人际 · 社交", "social", d.social, ov, false)
        DimRow(if (en) "Love · romance" else "情感 · 桃花", "love", d.love, ov, highlight = true)
        DimRow(if (en) "Body · rest" else "身体 · 作息", "body", d.body, ov, highlight = true)
    }
}

@Composable
private fun DimRow(label: String, key: String, cell: MonthDimCell?, ov: List<String>, highlight: Boolean) {
    cell ?: return
    // A row needs a non-null theme or advice. Empty strings still pass, so such a row can show
    // just its label.
    if (cell.theme == null && cell.advice == null) return
    // The prefix is the key plus the bar, so "love|…" drops 5 characters.
    val s = ov.firstOrNull { it.startsWith("$key|") }?.drop(key.length + 1)
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
            Text(label, color = LD.inkMute, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            if (!cell.theme.isNullOrEmpty()) {
                Text("· ${cell.theme}", color = LD.ink, fontSize = 11.sp, fontWeight = FontWeight.Medium)
            }
        }
        if (!cell.advice.isNullOrEmpty()) {
            Text(gStrip(cell.advice), color = LD.inkSoft, fontSize = 12.sp, lineHeight = 17.sp)
        }
        if (!s.isNullOrEmpty()) {
            // Highlight only changes the overlay colour, not the label or advice.
            Text(gStrip(s), color = if (highlight) LD.cinnabar else LD.inkMute,
                fontSize = 11.5.sp, lineHeight = 16.sp)
        }
    }
}
