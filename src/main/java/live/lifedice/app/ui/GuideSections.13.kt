package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import live.lifedice.app.data.DestinySegment
import live.lifedice.app.data.L
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/** 大运段卡片 */
@Composable
private fun SegCard(label: String, segment: DestinySegment, elColor: Color) {
    // Every label below picks English or Chinese from this single flag.
    val en = L.en
    val script = segment.script
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        modifier = inkCard(Modifier.fillMaxWidth()).padding(13.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The label pill takes the caller's element color behind white text.
            Text(label,
                fontSize = 11.sp, fontWeight = FontWeight.Bold,
                color = Color.White,
                modifier = Modifier.clip(RoundedCornerShape(50))
                    .background(elColor)
                    .padding(horizontal = 7.dp, vertical = 2.dp))
            // A missing ganZhi or ageRange becomes an empty string, so the " · " separator is
            // always drawn.
            Text("${segment.ganZhi ?: ""} · ${segment.ageRange ?: ""}",
                fontSize = 12.sp, color = LD.inkMute)
        }
        // Script fields win over the segment's own; each field falls back to the segment's value
        // separately, so a script with only a narrative still shows the segment's theme.
        val theme = script?.theme ?: segment.theme
        if (theme != null) Text(theme, fontSize = 14.5.sp,
            fontWeight = FontWeight.SemiBold, fontFamily = serif, color = LD.ink)
        val narrative = script?.narrative ?: segment.narrative
        if (narrative != null) Text(gStrip(narrative), fontSize = 13.sp,
            color = LD.inkSoft, lineHeight = 20.sp)

        // Empty lists are skipped like null, so no tag line appears with nothing in it.
        script?.threeDo?.takeIf { it.isNotEmpty() }?.let { TagLine(if (en) "Do" else "宜", it, LD.jadeInk) }
        script?.twoAvoid?.takeIf { it.isNotEmpty() }?.let { TagLine(if (en) "Avoid" else "忌", it, LD.cinnabar) }
        segment.focusItems?.takeIf { it.isNotEmpty() }?.let {
            SegItemBox(if (en) "❖ Focus on" else "❖ 重点做", it, LD.jadeInk, LD.jade)
        }
        segment.cautionItems?.takeIf { it.isNotEmpty() }?.let {
            SegItemBox(if (en) "⚠ Avoid" else "⚠ 避免", it, LD.cinnabar, LD.cinnabar)
        }
        // Highlight and low years only come from the script; a segment without a script never
        // shows them.
        script?.highlightYears?.takeIf { it.isNotEmpty() }?.let { years ->
            Text("⭐ ${gStrip(years)}", fontSize = 12.5.sp, fontWeight = FontWeight.Medium,
                color = LD.ink, lineHeight = 18.sp,
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(9.dp))
                    .background(LD.gold.copy(alpha = 0.10f))
                    .border(0.6.dp, LD.gold.copy(alpha = 0.30f), RoundedCornerShape(9.dp))
                    .padding(9.dp))
        }
        script?.lowYears?.takeIf { it.isNotEmpty() }?.let { years ->
            Text("🌑 ${gStrip(years)}", fontSize = 12.5.sp, fontWeight = FontWeight.Medium,
                color = LD.ink, lineHeight = 18.sp,
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(9.dp))
                    .background(LD.cinnabar.copy(alpha = 0.08f))
                    .border(0.6.dp, LD.cinnabar.copy(alpha = 0.25f), RoundedCornerShape(9.dp))
                    .padding(9.dp))
        }
    }
}
