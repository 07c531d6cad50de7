package live.lifedice.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.L
import live.lifedice.app.data.LoveReport
import live.lifedice.app.ui.theme.LD

// Love teaser card: its kicker, the spouse star type, the marriage type and the current score with its one-liner.
@Composable
fun LoveFreeTeaser(r: LoveReport, color: Color) {
    val en = L.en
    var cols = Arrangement.spacedBy(10.dp)
    var cardModifier = inkCard(Modifier.fillMaxWidth()).padding(13.dp)
    Column(cardModifier, verticalArrangement = cols) {
        GKicker(if (en) "READ FROM YOUR CHART" else "已为你读出", color)
        val spouseImage = r.spouseImage
        // The row needs both spouseImage and its starType, yet it shows only that a type exists.
        // The "●●●" hides the value.
        if (spouseImage?.starType != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val starLabel = if (en) "⚜ Your Spouse Star type — identified:" else "⚜ 你的配偶星类型已识别:"
                Text(
                    color = LD.inkSoft,
                    fontSize = 12.5.sp,
                    text = starLabel
                )
                Text(
                    color = color,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold,
                    text = "●●●"
                )
                Text(
                    color = LD.inkMute,
                    fontSize = 11.sp,
                    text = if (en) "· full profile sealed" else "· 完整画像在金印之下"
                )
            }
        }
        // A marriage type with a null or empty type string counts as absent, so the row needs real
        // type text even though that text is never shown.
        val marriageType = r.marriageType?.takeIf { !it.type.isNullOrEmpty() }
        if (marriageType != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    color = LD.inkSoft,
                    fontSize = 12.5.sp,
                    text = if (en) "Your marriage type — identified: " else "你的婚姻类型已识别:"
                )
                Text(
                    color = color,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold,
                    text = "${marriageType.emoji ?: ""} ●●●"
                )
            }
        }
        val currentScore = r.currentScore
        if (currentScore != null) {
            // A level outside cold, hot, peak and warm maps to null, which hides the whole score
            // block, one-liner included. Hot shows as "Rising", not as the hottest label.
            var s = when (currentScore.level) {
                "cold" -> if (en) "Low" else "低位"
                "hot" -> if (en) "Rising" else "上升"
                "peak" -> if (en) "Peak" else "峰值"
                "warm" -> if (en) "Steady" else "平稳"
                else -> null
            }
            if (s != null) {
                Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                        Text(
                            color = LD.inkSoft,
                            fontSize = 12.5.sp,
                            text = if (en) "⚜ Love energy this year:" else "⚜ 你当前姻缘力:"
                        )
                        // This uses the fixed gold rather than the caller's color, unlike the
                        // other highlighted values.
                        Text(
                            color = LD.legendaryGold,
                            fontSize = 12.5.sp,
                            fontWeight = FontWeight.Bold,
                            text = s
                        )
                    }
                    // An empty one-liner is skipped, so no blank line is left under the score.
                    currentScore.oneLiner?.takeIf { it.length > 0 }?.let { oneLiner ->
                        Text(
                            color = LD.inkMute,
                            fontSize = 11.5.sp,
                            lineHeight = 16.sp,
                            text = gStrip(oneLiner)
                        )
                    }
                }
            }
        }
    }
}
