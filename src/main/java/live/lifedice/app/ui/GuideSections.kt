package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.L
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/**
 * Null becomes an empty string. Tags are removed before entities are decoded, so "<b>A &amp;
 * B</b>&nbsp;" becomes "A & B".
 */
fun gStrip(s: String?): String =
    (s ?: "").replace(Regex("<[^>]+>"), "").replace("&amp;", "&").replace("&nbsp;", " ").trim()

/** Section kicker: label flanked by thin gradient rules; letter spacing depends on language. */
@Composable
fun GKicker(text: String, tint: Color) = Row(
    Modifier.widthIn(max = 280.dp),
    horizontalArrangement = Arrangement.spacedBy(10.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    // Both rules take equal weight, so the label stays centred. The two gradients mirror each
    // other and fade outward from the text.
    Box(Modifier.weight(1f).height(0.75.dp).background(Brush.horizontalGradient(listOf(Color.Transparent, tint.copy(alpha = 0.5f)))))
    Text(text, color = tint, fontSize = 10.5.sp, fontWeight = FontWeight.Medium, letterSpacing = if (L.en) 1.2.sp else 3.sp)
    Box(Modifier.weight(1f).height(0.75.dp).background(Brush.horizontalGradient(listOf(tint.copy(alpha = 0.5f), Color.Transparent))))
}

@Composable fun FlowPills(items: List<String>, tint: Color) {
    // Vertical spacing matches horizontal spacing, so wrapped rows of pills keep the same gap.
    FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items.forEach { t ->
            Text(t, Modifier
                .clip(RoundedCornerShape(50))
                .background(tint.copy(alpha = 0.1f))
                .border(0.5.dp, tint.copy(alpha = 0.3f), RoundedCornerShape(50))
                .padding(horizontal = 9.dp, vertical = 4.dp),
                color = tint, fontSize = 11.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/** Month tone tag: short friendly words instead of a bare numeric score. */
fun monthToneText(tone: String?, en: Boolean = false): String = when (tone) {
    "smooth" -> if (en) "Good overall" else "好为主"; "peak" -> if (en) "Peak" else "顺月"
    "guard" -> if (en) "Hold" else "守成"; "rough" -> if (en) "Rough" else "较凶"; "plain" -> if (en) "Steady" else "一般"; else -> ""
}
/**
 * "smooth" and "peak" share one colour. Any other tone, including null, uses the muted ink, which
 * the numeric fallback also uses.
 */
private fun monthToneColor(tone: String?): Color = when (tone) {
    "smooth" -> LD.jade; "peak" -> LD.jade; "guard" -> LD.gold; "rough" -> LD.cinnabar; else -> LD.inkMute
}

@Composable
private fun ToneBadge(tone: String?, score: Int?) {
    val comment = monthToneText(tone, L.en)
    // Unknown or null tones get an empty label, so a bare number is shown instead, with a null
    // score shown as 0.
    if (comment.isEmpty()) { Text("${score ?: 0}", color = monthToneColor(tone), fontSize = 12.sp, fontWeight = FontWeight.SemiBold); return }
    Text(comment, Modifier
        .clip(RoundedCornerShape(50))
        .background(monthToneColor(tone).copy(alpha = 0.1f))
        .border(0.6.dp, monthToneColor(tone).copy(alpha = 0.35f), RoundedCornerShape(50))
        .padding(horizontal = 7.dp, vertical = 2.5.dp),
        color = monthToneColor(tone), fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * Null or unrecognised intensity falls back to plain ink.
 */
private fun twStageColor(intensity: String?): Color = when (intensity) {
    "high" -> LD.jadeInk
    "low" -> LD.cinnabar
    else -> LD.ink
}

/** Quote block. */
@Composable private fun QuoteBlock(src: String, tint: Color) {
    // Markup is stripped so raw tags never reach the quote text.
    val t = gStrip(src)
    Text(t, Modifier.fillMaxWidth().clip(RoundedCornerShape(13.dp))
        .background(tint.copy(alpha = 0.05f)).padding(14.dp), color = LD.ink, fontSize = 14.5.sp, fontFamily = serif, lineHeight = 24.sp)
}
