package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import live.lifedice.app.data.DestinyReport
import live.lifedice.app.data.L
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

// Renders the destiny report sections: pattern, decades, peak decades and milestones.
@Composable
fun DestinySections(r: DestinyReport, tint: Color) {
    // The language is read once here, and every label below chooses between English and Chinese
    // from it.
    val isEn = L.en
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // 命格标签
        r.pattern?.let { pt ->
            Column(
                Modifier.fillMaxWidth().inkCard(true).padding(15.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(7.dp)
            ) {
                // The card is drawn whenever a pattern exists, even with a null primary name.
                Text(pt.primary ?: "", fontFamily = serif, color = tint, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                pt.motto?.takeIf { it.isNotEmpty() }?.let {
                    Text("「$it」", fontFamily = serif, color = LD.inkSoft, fontSize = 14.sp)
                }
                pt.lifeScript?.let {
                    Text(gStrip(it), color = LD.ink, fontSize = 13.5.sp, lineHeight = 22.sp, modifier = Modifier.fillMaxWidth())
                }
                pt.strengths?.takeIf { it.isNotEmpty() }?.let {
                    // The parent column centres its children, so this full-width Box keeps the tag
                    // line at the start edge instead of centred.
                    Box(Modifier.fillMaxWidth()) {
                        TagLine(if (isEn) "Strength" else "强项", it, LD.jadeInk)
                    }
                }
                pt.weaknesses?.takeIf { it.isNotEmpty() }?.let {
                    Box(Modifier.fillMaxWidth()) {
                        TagLine(if (isEn) "Watch" else "弱处", it, LD.cinnabar)
                    }
                }
            }
        }

        // 大运三档
        listOf(
            (if (isEn) "Past decade" else "上一个十年") to r.past10y,
            (if (isEn) "This decade" else "当前十年") to r.current10y,
            (if (isEn) "Next decade" else "下一个十年") to r.next10y,
        ).forEach { (title, segment) ->
            segment?.let { SegCard(title, it, tint) }
        }

        // 运势最旺
        r.topDayuns?.takeIf { it.isNotEmpty() }?.let { tops ->
            Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                GKicker(if (isEn) "YOUR PEAK DECADES" else "你最旺的十年", tint)
                Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    for (item in tops) {
                        Row(
                            Modifier.fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .background(tint.copy(alpha = 0.06f))
                                .border(0.75.dp, tint.copy(alpha = 0.25f), RoundedCornerShape(10.dp))
                                .padding(horizontal = 11.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(9.dp)
                        ) {
                            // A missing dayun still draws the row with an empty range, and a
                            // missing age shows as 0: ages 20 and 29 read "20–29岁" in Chinese and
                            // "20–29" in English. The fixed 78dp width keeps the label column
                            // aligned across rows.
                            Text(
                                item.dayun?.let { "${it.ageStart ?: 0}–${it.ageEnd ?: 0}${if (isEn) "" else "岁"}" } ?: "",
                                fontFamily = serif, color = tint, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.width(78.dp)
                            )
                            // English falls back to the Chinese label when labelEn is null, and to
                            // an empty string when both are null. The weight lets this text fill
                            // the leftover width, pushing the tag to the end of the row.
                            Text((if (isEn) item.labelEn ?: item.label else item.label) ?: "", color = LD.ink, fontSize = 12.5.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
                            item.tag?.let { Text(it, color = LD.inkMute, fontSize = 11.sp) }
                        }
                    }
                }
            }
        }

        // 年度大事件
        r.lifeMilestones?.takeIf { it.isNotEmpty() }?.let { milestones ->
            Column(Modifier.fillMaxWidth().inkCard().padding(13.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                GKicker(if (isEn) "MILESTONES" else "人生节点", tint)
                Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    for (m in milestones) {
                        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Bottom) {
                                // A year of zero or below is treated as absent, and only the age
                                // line is shown.
                                m.year?.takeIf { it > 0 }?.let {
                                    Text("$it", fontFamily = serif, color = tint, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
                                }
                                // A missing age prints as 0 and a missing title as an empty
                                // string, so the separator always appears.
                                Text("${m.age ?: 0}${if (isEn) "" else "岁"} · ${m.title ?: ""}", color = LD.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            }
                            m.prediction?.let {
                                Text(gStrip(it), color = LD.inkSoft, fontSize = 12.sp, lineHeight = 17.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}
