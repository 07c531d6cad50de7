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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.L
import live.lifedice.app.data.LoveReport
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/** 正缘:当前模式 + 正缘情况 + 配偶星 + 婚恋形态 + 正缘年份 + 桃花日 + 方位 + 认缘避坑 */
@Composable
fun LoveSections(r: LoveReport, c: Color) {
    // Read once per composition; every label below switches on it, so both branches of each pair
    // must be kept in step.
    val en = L.en
    // Every section is skipped when its data is null, and list-backed ones also when the list is
    // empty, so the 16dp gap only ever appears between sections that actually render.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // ── 当前模式 + 正缘情况评分 ──
        r.currentScore?.let { cs ->
            Column(Modifier.fillMaxWidth().inkCard(true).padding(15.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // A null score drops only the big number; the one-liner and breakdown still
                // render.
                cs.score?.let { Text("$it", fontSize = 34.sp, fontWeight = FontWeight.Bold, color = c, fontFamily = serif) }
                cs.oneLiner?.let { Text(gStrip(it), fontSize = 13.sp, color = LD.inkSoft, textAlign = androidx.compose.ui.text.style.TextAlign.Center) }
                // An empty factor list hides the breakdown header as well, not just the rows.
                cs.factors?.takeIf { it.isNotEmpty() }?.let { fs ->
                    Column(Modifier.fillMaxWidth().padding(top = 6.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        Text(if (en) "· The breakdown" else "· 看明细 · 加减分", fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold, color = LD.inkMute)
                        fs.forEach { Text(gStrip(it), fontSize = 11.5.sp, color = LD.inkSoft, lineHeight = 16.sp) }
                    }
                }
            }
        }

        // ── 配偶星画像 ──
        r.spouseImage?.let { sp ->
            Column(Modifier.fillMaxWidth().inkCard(true).padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                GKicker(if (en) "YOUR PARTNER" else "配偶星画像", c)
                // Both lists carry the same nine fields in the same order, so the card has the
                // same row order in either language.
                InfoRows(if (en) listOf(
                    "Star" to sp.starType, "Look" to sp.appearance, "Nature" to sp.personality,
                    "Work" to sp.career, "Family" to sp.family, "Born" to sp.birthMonth,
                    "Degree" to sp.education, "Age gap" to sp.ageGap, "Meet" to sp.meetWay,
                ) else listOf(
                    "配偶星" to sp.starType, "相貌" to sp.appearance, "性格" to sp.personality,
                    "职业" to sp.career, "家境" to sp.family, "出生月份" to sp.birthMonth,
                    "学历层级" to sp.education, "年龄差" to sp.ageGap, "相遇" to sp.meetWay,
                ))
            }
        }

        // ── 婚恋形态 ──
        r.marriageType?.let { mt ->
            Column(Modifier.fillMaxWidth().inkCard().padding(13.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                GKicker(if (en) "MARRIAGE TYPE" else "婚姻类型", c)
                // A null emoji or type becomes an empty string, so with both missing this line
                // holds only the separating space.
                Text("${mt.emoji ?: ""} ${mt.type ?: ""}", fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = c, fontFamily = serif)
                mt.oneLiner?.let { Text(gStrip(it), fontSize = 13.sp, color = LD.inkSoft, lineHeight = 19.sp) }
                mt.characteristics?.takeIf { it.isNotEmpty() }?.let { FlowPills(it, c) }
                mt.howToNurture?.let { Text("✿ $it", fontSize = 12.5.sp, color = LD.jadeInk, lineHeight = 18.sp) }
                mt.watchOut?.let { Text("⚠ $it", fontSize = 12.5.sp, color = LD.cinnabar, lineHeight = 18.sp) }
            }
        }

        // ── 正缘年份 ──
        r.fateYears?.takeIf { it.isNotEmpty() }?.let { years ->
            Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                GKicker(if (en) "FATE YEARS" else "正缘年份", c)
                // Nested under fate years, so a peak window is never shown when the year list is
                // null or empty.
                r.peakWindow?.takeIf { it.isNotEmpty() }?.let { pw ->
                    Text((if (en) "📌 Main love window: " else "📌 主姻缘窗口:") + pw,
                        fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, color = LD.ink, lineHeight = 18.sp,
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(LD.gold.copy(alpha = 0.10f))
                            .border(0.75.dp, LD.gold.copy(alpha = 0.35f), RoundedCornerShape(10.dp)).padding(10.dp))
                }
                Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    years.forEach { fy ->
                        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(LD.paperHi)
                            .border(0.6.dp, LD.inkLine, RoundedCornerShape(10.dp)).padding(horizontal = 11.dp, vertical = 7.dp),
                            horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                            // A missing year renders as "0". Tone "good" is jade, "warn" is
                            // cinnabar, and any other or null tone falls back to gold.
                            Text("${fy.year ?: 0}", fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif,
                                color = when (fy.tone) { "good" -> LD.jadeInk; "warn" -> LD.cinnabar; else -> LD.gold },
                                modifier = Modifier.width(46.dp))
                            // Fixed widths of 46dp and 52dp keep year and type aligned as columns
                            // across rows, while the reason takes the remaining width and wraps.
                            Text(fy.type ?: "", fontSize = 11.sp, fontWeight = FontWeight.Medium, color = LD.inkMute, modifier = Modifier.width(52.dp))
                            Text(fy.reason ?: "", fontSize = 12.sp, color = LD.inkSoft, lineHeight = 17.sp, modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
        }

        // ── 桃花日(月日 → 日号 pill) ──
        r.peachCalendar?.takeIf { it.isNotEmpty() }?.let { cal ->
            Column(Modifier.fillMaxWidth().inkCard().padding(13.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
                GKicker(if (en) "PEACH BLOSSOM CALENDAR" else "桃花日历", c)
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    cal.forEach { pm ->
                        Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                            // A null month shows as "M0" or "0月". English uses the "M3" form and
                            // Chinese uses "3月".
                            Text(if (en) "M${pm.month ?: 0}" else "${pm.month ?: 0}月", fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif, color = c,
                                modifier = Modifier.width(40.dp))
                            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                                // A null day list gives no pills, but the month label still shows.
                                // The weighted Box confines the pills to the width left after the
                                // 40dp month column.
                                FlowPills((pm.days ?: emptyList()).map { if (en) "$it" else "${it}日" }, LD.cinnabar)
                            }
                        }
                    }
                }
                Text(if (en) "Days when your romance luck runs highest — good for dates and first meets." else "桃花气最旺的日子,适合约会、相亲、表白。",
                    fontSize = 11.sp, color = LD.inkMute)
            }
        }

        // ── 方位 ──
        r.direction?.takeIf { it.primary != null }?.let { d ->
            InfoCard(if (en) "Direction" else "正缘方位",
                if (en) listOf("Where" to d.primary, "Also" to d.secondary, "Detail" to d.detail, "Tip" to d.travelTip)
                else listOf("方位" to d.primary, "次方位" to d.secondary, "细说" to d.detail, "出行" to d.travelTip), c)
        }

        // ── 识缘避坑 ──
        r.guide?.let { g ->
            Column(Modifier.fillMaxWidth().inkCard().padding(13.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                GKicker(if (en) "FIND & AVOID" else "识缘 · 避坑", c)
                // Empty identify or avoid lists skip their tag line rather than showing a bare
                // label.
                g.identify?.takeIf { it.isNotEmpty() }?.let { TagLine(if (en) "Right" else "对的人", it, LD.jadeInk) }
                g.avoid?.takeIf { it.isNotEmpty() }?.let { TagLine(if (en) "Avoid" else "避开", it, LD.cinnabar) }
                // An empty string is skipped here, unlike the proverb below, which renders
                // whenever it is non-null.
                g.bestApproach?.takeIf { it.isNotEmpty() }?.let { Text("✦ " + gStrip(it), fontSize = 12.5.sp, color = LD.jadeInk, lineHeight = 18.sp) }
                g.proverb?.let { Text("「$it」", fontSize = 13.5.sp, fontFamily = serif, color = LD.inkSoft, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth()) }
            }
        }
    }
}
