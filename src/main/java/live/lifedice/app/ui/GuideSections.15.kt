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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.DestinyReport
import live.lifedice.app.data.L
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/**
 * 收费墙前的免费预览:命格格局 + 最旺的几个十年,完整内容在金印之下。
 * inkCard 来自 AuthComponents.kt。
 */
@Composable
fun DestinyFreeTeaser(r: DestinyReport, accent: Color) {
    // Read once here; every label below picks its English or Chinese text from this flag.
    val en = L.en
    // Each block below is skipped on its own when its data is missing, so with neither a primary
    // pattern nor any teasers this column renders empty.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // 1️⃣ 命格格局(主 + 副)
        r.pattern?.takeIf { !it.primary.isNullOrEmpty() }?.let { pattern ->
            Column(
                modifier = Modifier.fillMaxWidth().inkCard(true).padding(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                // This card only appears when primary is non-empty; a secondary or motto without a
                // primary is never shown.
                GKicker(if (en) "🎴 YOUR PATTERN · IDENTIFIED" else "🎴 你的本命格局已识别", accent)
                Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The takeIf above already rules out a null or empty primary, so the fallback
                    // only satisfies the nullable type.
                    Text(pattern.primary ?: "",
                         color = LD.legendaryGold, fontSize = 24.sp,
                         fontWeight = FontWeight.Bold, fontFamily = serif)
                    if (!pattern.secondary.isNullOrEmpty()) {
                        val sec = pattern.secondary
                        Text(if (en) "with $sec" else "兼 $sec",
                             color = LD.inkMute, fontSize = 11.sp, fontWeight = FontWeight.Medium,
                             modifier = Modifier
                                 .clip(RoundedCornerShape(50))
                                 .background(LD.gold.copy(alpha = 0.1f))
                                 .border(0.6.dp, LD.gold.copy(alpha = 0.35f), RoundedCornerShape(50))
                                 .padding(horizontal = 7.dp, vertical = 2.dp))
                    }
                }
                // The motto line, with its dash prefix, is left out entirely when the motto is
                // null or empty.
                if (!pattern.motto.isNullOrEmpty()) {
                    Text("—— " + pattern.motto,
                         color = LD.inkSoft, fontSize = 13.5.sp, fontFamily = serif,
                         textAlign = TextAlign.Center, lineHeight = 19.sp)
                }
                Text(
                    if (en) "Your full life script (200–300 words) is sealed inside."
                    else "这辈子的完整命运剧本(200-300 字)在金印之下",
                    color = LD.inkMute, fontSize = 11.sp,
                )
            }
        }

        // 2️⃣ 最强大运(前 n 个十年 + 等级 chip)
        r.topDayunsTeaser?.takeIf { it.isNotEmpty() }?.let { teasers ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(LD.gold.copy(alpha = 0.07f))
                    .border(0.75.dp, LD.gold.copy(alpha = 0.35f), RoundedCornerShape(10.dp))
                    .padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(9.dp),
            ) {
                // The heading count follows the list size, so a two-item list reads "2 strongest
                // decades".
                val n = teasers.size
                val header = if (en) "🏆 THE $n STRONGEST DECADES OF YOUR LIFE"
                             else "🏆 你这辈子最旺的 $n 个十年"
                GKicker(header, LD.legendaryGold)
                teasers.forEachIndexed { idx, z ->
                    Row(verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(9.dp)) {
                        // Rank is the 1-based list position (index 0 shows "#1"), so list order is
                        // the order shown.
                        Text("#${idx + 1}", color = LD.legendaryGold,
                             fontSize = 17.sp, fontWeight = FontWeight.Bold, fontFamily = serif)
                        // A missing age range renders as empty text, but the row and its rank
                        // still appear.
                        Text(z.ageRange ?: "", color = LD.ink,
                             fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
                        // 等级 chip
                        if (!z.label.isNullOrEmpty()) {
                            // The cinnabar grade chip is drawn only for a non-empty label, so rows
                            // without one stay shorter.
                            Text(z.label, color = Color.White,
                                 fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold,
                                 modifier = Modifier
                                     .clip(RoundedCornerShape(50))
                                     .background(LD.cinnabar)
                                     .padding(horizontal = 7.dp, vertical = 2.5.dp))
                        }
                    }
                }
                // 收费墙提示
                Text(
                    if (en) "Detailed scores + peak-year predictions + how to make the most of these 30 years — sealed behind the golden seal."
                    else "详细评分 + 高光年份预言 + 怎么用好这 30 年,在金印之下",
                    color = LD.inkMute, fontSize = 11.sp, lineHeight = 15.sp,
                )
            }
        }
    }
}
