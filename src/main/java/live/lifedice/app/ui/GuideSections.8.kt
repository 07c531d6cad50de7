package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import live.lifedice.app.data.L
import live.lifedice.app.data.ProsperityReport
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

// Prosperity report: core story, career archetype, wealth, career, golden years,
// annual curve, twelve stages and five-year plan.
@Suppress("FunctionName")
@Composable
fun ProsperitySections(r: ProsperityReport, l: Color) {
    // Every label below branches on this one flag, read once per composition.
    val en = L.en

    // Each section draws only when its data is present and non-empty, so missing parts collapse
    // with no gap; 16.dp separates the sections that remain.
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // ===== 一句话画像 =====
        r.coreStory?.takeIf { it.isNotEmpty() }?.let { HeroProse(it) }

        // ===== 命格定位 =====
        r.careerArchetype?.takeIf { it.primary != null }?.let { ca ->
            Column(modifier = Modifier.fillMaxWidth().inkCard().padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(7.dp)) {
                // The kicker takes the caller's accent colour l, so each report can tint its
                // headings.
                GKicker(if (en) "ARCHETYPE" else "命格定位", l)
                Row(verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                    // Primary was already required to be non-null above. The elvis only satisfies
                    // the type, because the check does not smart-cast a property read inside the
                    // lambda.
                    Text(ca.primary ?: "", color = l, fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold, fontFamily = serif)
                    ca.secondary?.takeIf { it.isNotEmpty() }?.let { s ->
                        Text("+ $s", color = LD.inkMute, fontSize = 12.sp,
                            fontWeight = FontWeight.Medium)
                    }
                }
                // The long prose fields pass through gStrip before display; pills, the golden-year
                // reasons and the five-year lines are shown as given.
                ca.reasoning?.takeIf { it.isNotEmpty() }?.let { Text(gStrip(it), color = LD.inkSoft, fontSize = 12.5.sp, lineHeight = 19.sp) }
                ca.fitJobs?.takeIf { it.isNotEmpty() }?.let { jobs ->
                    Text(if (en) "✦ Roles that fit you" else "✦ 适合你的岗位", color = LD.jadeInk, fontSize = 11.5.sp,
                        fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 2.dp))
                    FlowPills(jobs, LD.jadeInk)
                }
                ca.avoidJobs?.takeIf { it.isNotEmpty() }?.let { jobs ->
                    Text(if (en) "⚠ Roles to avoid" else "⚠ 避开的岗位", color = LD.cinnabar, fontSize = 11.5.sp,
                        fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 2.dp))
                    FlowPills(jobs, LD.cinnabar)
                }
                ca.workStyle?.takeIf { it.isNotEmpty() }?.let { Text(gStrip(it), color = LD.inkSoft, fontSize = 12.5.sp, lineHeight = 19.sp, modifier = Modifier.padding(top = 2.dp)) }
            }
        }

        // ===== 财富 =====
        r.wealth?.let { wb ->
            Column(modifier = Modifier.fillMaxWidth().inkCard().padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(7.dp)) {
                GKicker(if (en) "Wealth" else "财", l)
                // Both language lists hold the same five fields in the same order, so a field
                // added to one list belongs in the other too.
                InfoRows(
                    if (en) listOf("Style" to wb.style, "Path" to wb.desc, "Strategy" to wb.strategy, "Trap" to wb.trap, "Styling" to wb.luckyAdvice)
                    else listOf("风格" to wb.style, "求财" to wb.desc, "策略" to wb.strategy, "陷阱" to wb.trap, "开运穿搭" to wb.luckyAdvice)
                )
                wb.industries?.takeIf { it.isNotEmpty() }?.let {
                    Text(if (en) "⚜ Your leveling-up map" else "⚜ 推荐练级地图", color = l, fontSize = 11.5.sp,
                        fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 2.dp))
                    // At most four industries are shown as pills, whatever the list length.
                    FlowPills(it.take(4), l)
                }
            }
        }

        // ===== 事业 =====
        r.career?.let { cb ->
            InfoCard(if (en) "Career" else "事业",
                if (en) listOf("Direction" to cb.direction, "Style" to cb.desc, "Best age" to cb.bestAge, "Styling" to cb.luckyAdvice)
                else listOf("方向" to cb.direction, "风格" to cb.desc, "黄金期" to cb.bestAge, "开运穿搭" to cb.luckyAdvice),
                l)
        }

        // ===== 黄金年份 =====
        r.goldenYears?.takeIf { it.isNotEmpty() }?.let { ys ->
            Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                GKicker(if (en) "GOLDEN YEARS" else "你的黄金年份", l)
                Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    // Entries appear in list order with no sorting, so the report decides the
                    // sequence.
                    ys.forEach { g ->
                        val age = g.age ?: 0
                        Row(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                            .background(LD.paperHi)
                            .border(0.6.dp, LD.inkLine, RoundedCornerShape(10.dp))
                            .padding(horizontal = 11.dp, vertical = 7.dp),
                            horizontalArrangement = Arrangement.spacedBy(9.dp),
                            verticalAlignment = Alignment.Top) {
                            // A missing year prints as 0. Entries of type "财" get the wealth
                            // colour; every other type, including null, gets cinnabar.
                            Text("${g.year ?: 0}", modifier = Modifier.width(46.dp),
                                color = if (g.type == "财") LD.dimWealth else LD.cinnabar,
                                fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
                            // A missing age prints as 0; the Chinese label adds the "岁" suffix and
                            // the English one adds nothing.
                            Text("$age${if (en) "" else "岁"} · ${g.type ?: ""}", modifier = Modifier.width(64.dp),
                                color = LD.inkMute, fontSize = 11.sp)
                            Text(g.reason ?: "", modifier = Modifier.weight(1f),
                                color = LD.inkSoft, fontSize = 12.sp, lineHeight = 17.sp)
                        }
                    }
                }
            }
        }

        // ===== 财业高光曲线 —— wealth ↔ career arc line =====
        r.annualCurve?.takeIf { it.size >= 2 }?.let { pts ->
            Column(modifier = Modifier.fillMaxWidth().inkCard(soft = true).padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                GKicker(if (en) "WEALTH · CAREER CURVE" else "财业曲线 · 未来十五年", l)
                Text(if (en) "Gold = wealth · Ink = career · Cinnabar dot = this year"
                    else "金线 = 财运 · 墨线 = 事业 · 朱砂点 = 今年",
                    color = LD.inkMute, fontSize = 11.sp)
                // The curve appears only with at least two points, because a line needs two ends;
                // a single year leaves the whole card out.
                AnnualCurveChart(pts)
            }
        }

        // ===== 十二运势流年 =====
        r.twelveStages?.let { ts ->
            val cy = ts.currentYear
            val stage = cy?.stage
            // The section renders only when both the current year and its stage exist; upcoming
            // years alone never show, even if present.
            if (cy != null && stage != null) {
                Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                    GKicker(if (en) "YOUR STAGE THIS YEAR" else "你今年的运势阶段", l)
                    // Current-year card: plain stage name large, classical name small,
                    // year tinted by the stage intensity.
                    Column(modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(l.copy(alpha = 0.07f))
                        .border(0.75.dp, l.copy(alpha = 0.25f), RoundedCornerShape(10.dp))
                        .padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Row(verticalAlignment = Alignment.Bottom,
                            horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                            // A missing year prints as 0. The colour follows the stage intensity,
                            // the same as in the upcoming cells.
                            Text("${cy.year ?: 0}", color = twStageColor(stage.intensity),
                                fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
                            // The plain name wins; the classical name is the fallback, so an entry
                            // with only a classical name still shows a title.
                            Text(stage.plain ?: stage.stage ?: "", color = LD.ink, fontSize = 14.5.sp,
                                fontWeight = FontWeight.SemiBold, fontFamily = serif)
                            // Classical stage name, shown small beside the plain one.
                            if (stage.plain != null && stage.stage != null) {
                                // The classical name is repeated small only when both names exist,
                                // so it never appears twice in the same row.
                                val q = stage.stage
                                Text(if (en) "“$q”" else "古称「${q}」",
                                    color = LD.inkMute, fontSize = 10.5.sp)
                            }
                            // The weighted spacer takes the leftover width and pushes the NOW
                            // badge to the far end of the row.
                            Spacer(Modifier.weight(1f))
                            Text(if (en) "NOW" else "当前", modifier = Modifier.clip(RoundedCornerShape(50))
                                .background(LD.cinnabar).padding(horizontal = 6.dp, vertical = 2.dp),
                                color = androidx.compose.ui.graphics.Color.White, fontSize = 9.sp,
                                fontWeight = FontWeight.Bold)
                        }
                        stage.meaning?.let { Text(gStrip(it), color = LD.inkSoft, fontSize = 12.5.sp, lineHeight = 19.sp) }
                    }
                    // Upcoming years, one cell each
                    ts.upcoming?.takeIf { it.isNotEmpty() }?.let { ups ->
                        Row(modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(7.dp),
                            verticalAlignment = Alignment.Top) {
                            // Every cell gets weight 1f, so the cells split the row width equally;
                            // more entries means narrower cells, with no scrolling or wrapping.
                            ups.forEach { u ->
                                Column(modifier = Modifier.weight(1f)
                                    .clip(RoundedCornerShape(9.dp))
                                    .background(LD.paperHi)
                                    .border(0.6.dp, LD.inkLine, RoundedCornerShape(9.dp))
                                    .padding(vertical = 8.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                    Text("${u.year ?: 0}", color = LD.inkMute,
                                        fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold)
                                    Text(u.stage?.plain ?: u.stage?.stage ?: "",
                                        color = twStageColor(u.stage?.intensity),
                                        fontSize = 12.sp, fontWeight = FontWeight.Medium)
                                    u.stage?.stage?.let { Text(it, color = LD.inkMute.copy(alpha = 0.8f), fontSize = 9.5.sp) }
                                }
                            }
                        }
                    }
                }
            }
        }

        // ===== 五年运程 =====
        r.fiveYearPlan?.takeIf { it.isNotEmpty() }?.let { ys ->
            Column(verticalArrangement = Arrangement.spacedBy(9.dp), modifier = Modifier) {
                GKicker(if (en) "FIVE-YEAR PLAN" else "未来五年", l)
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Years appear in list order, as given by the report; a missing year prints as
                    // 0 and a missing headline as empty.
                    ys.forEach { y ->
                        Column(modifier = Modifier.fillMaxWidth().inkCard().padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(3.dp)) {
                            Text("${y.year ?: 0} · ${y.headline ?: ""}", color = LD.ink,
                                fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            y.action?.let { Text("→ $it", color = LD.jadeInk, fontSize = 12.sp, lineHeight = 17.sp) }
                            y.watchOut?.takeIf { it.isNotEmpty() }?.let {
                                Text("⚠ $it", color = LD.cinnabar, fontSize = 12.sp, lineHeight = 17.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}
