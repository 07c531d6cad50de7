package live.lifedice.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.L
import live.lifedice.app.data.MonthlyOutlook
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

// Month detail of the guide: summary, tip, tags, lucky line, dimensions,
// and the month's verse with its title and afterword.
@Composable
private fun MonthDetail(o: MonthlyOutlook, tipColor: Color) {
    // One language flag chooses every label below.
    val en = L.en
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(9.dp)) {
        o.summary?.let {
            Text(gStrip(it), color = LD.inkSoft, fontSize = 13.5.sp, lineHeight = 21.sp)
        }
        o.tip?.takeIf { it.isNotEmpty() }?.let {
            Text("→ $it", color = tipColor, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        }
        // Empty tag lists are skipped like null ones, so no bare label is shown.
        o.suitable?.takeIf { it.isNotEmpty() }?.let { TagLine(if (en) "Do" else "宜", it, LD.jadeInk) }
        o.avoid?.takeIf { it.isNotEmpty() }?.let { TagLine(if (en) "Mind" else "慎", it, LD.cinnabar) }
        o.lucky?.let { luck ->
            val dir = if (luck.direction != null) " · " + luck.direction else ""
            // Days are joined with "/". Only the non-English label adds the 日 suffix, so [3, 18]
            // gives " · 3/18" in English and " · 3/18日" otherwise.
            val days = if (luck.days != null) " · " + luck.days.joinToString("/") + (if (en) "" else "日") else ""
            // A null colour becomes an empty string, so the line can read "Lucky ·  · East".
            Text((if (en) "Lucky" else "好运") + " · " + (luck.color ?: "") + dir + days,
                color = LD.inkMute, fontSize = 12.sp)
        }
        DimsBlock(o, tipColor)
        o.poem?.let { p ->
            val lines = p.lines ?: emptyList()
            // The verse block shows only when there are at least two lines. With null or one line,
            // the title and afterword are hidden as well.
            if (lines.size >= 2) {
                Column(Modifier.fillMaxWidth().padding(top = 4.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    p.title?.takeIf { it.isNotEmpty() }?.let {
                        Text("◈ $it ◈", color = LD.inkMute, fontSize = 10.sp, modifier = Modifier.padding(bottom = 2.dp))
                    }
                    lines.forEach { l ->
                        Text(l, color = LD.inkSoft, fontSize = 13.5.sp, fontFamily = serif)
                    }
                    p.afterword?.takeIf { it.isNotEmpty() }?.let {
                        Text("—— ${gStrip(it)}", color = LD.inkMute, fontSize = 11.5.sp, textAlign = TextAlign.Center,
                            lineHeight = 16.sp, modifier = Modifier.padding(top = 3.dp))
                    }
                }
            }
        }
    }
}
