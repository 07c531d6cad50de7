package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.L
import live.lifedice.app.data.MonthlyOutlook
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

@Composable
private fun MonthHero(o: MonthlyOutlook, color: Color) {
    val en = L.en
    Column(
        Modifier.fillMaxWidth().inkCard(true).padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // RoundedCornerShape(50) means 50 percent corners, which gives a pill shape at any
            // size.
            Text(if (en) "THIS MONTH" else "本月", modifier = Modifier
                .clip(RoundedCornerShape(50)).background(LD.cinnabar).padding(horizontal = 6.dp, vertical = 2.dp),
                color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            // The month falls back from displayMonth to month to 0. A null keyword becomes empty,
            // so the " · " separator still shows, for example "3月 · ".
            Text("${o.displayMonth ?: o.month ?: 0}${if (en) "" else "月"} · ${o.keyword ?: ""}",
                color = LD.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
            // The weighted spacer takes the free width, pinning ToneBadge to the right edge.
            Spacer(Modifier.weight(1f))
            ToneBadge(o.tone, o.score)
        }
        // The row appears only when at least one part exists, and listOfNotNull drops a missing
        // part so no stray " · " is left. With only ganZhi "丙寅" in Chinese, the line reads "丙寅月".
        if (o.dateRange != null || o.ganZhi != null) {
            Text(listOfNotNull(o.dateRange, o.ganZhi?.let { "$it${if (en) "" else "月"}" }).joinToString(" · "),
                color = LD.inkMute, fontSize = 10.5.sp)
        }
        MonthDetail(o, color)
    }
}

@Composable
private fun Eyebrow(text: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(start = 2.dp)) {
        Box(Modifier.size(5.dp).clip(RoundedCornerShape(1.dp)).background(LD.cinnabar))
        Text(text, color = LD.cinnabar, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.sp)
        // The weighted rule fills whatever width the label leaves.
        Box(Modifier.weight(1f).height(1.dp).background(LD.line))
    }
}

@Composable
private fun ThemeCard(t: String, color: Long, modifier: Modifier) {
    Column(modifier.clip(RoundedCornerShape(13.dp)).background(LD.card).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(22.dp).clip(RoundedCornerShape(6.dp)).background(Color(color)), contentAlignment = Alignment.Center) {
            // English shows an empty coloured square. In Chinese, any theme other than the three
            // listed gets the wealth glyph, matching the wealth fallback text below.
            Text(if (L.en) "" else when (t) { "事业" -> "业"; "感情" -> "情"; "健康" -> "健"; else -> "财" },
                color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
        // The theme's own sense text when present, otherwise a generic description.
        Text(L.themesOrFallback(t)?.get(t)?.sense ?: when (t) {
            "事业" -> if (L.en) "Success, climb & prestige" else "成败·出路·名望"
            "感情" -> if (L.en) "Partner bond & spousal palace" else "夫妻·缘分·情分"
            "健康" -> if (L.en) "Vitality, rhythm & recovery" else "元气·节奏·恢复"
            else -> if (L.en) "Wealth, harvest & valuables" else "求财·藏运·产业"
        }, color = LD.inkSoft, fontSize = 9.5.sp, textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
