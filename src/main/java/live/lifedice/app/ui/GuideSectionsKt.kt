package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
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
import live.lifedice.app.data.HealthReport
import live.lifedice.app.data.L
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

// Lays out the sections of a health report; each section appears only when its data is present.
@Composable
fun HealthSections(r: HealthReport, color: Color) {
    // en is read once per composition and chooses between the English and Chinese labels for every
    // section below.
    val en = L.en
    // spacedBy adds gaps only between children that are actually emitted. A skipped section
    // therefore leaves no empty 16dp gap.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // The score and narrative are drawn only inside this card, so they are hidden whenever
        // constitution is null or empty, even if they are set.
        if (!r.constitution.isNullOrEmpty()) {
            Column(
                inkCard(Modifier.fillMaxWidth(), true).padding(15.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                if (r.healthScore != null)
                    // toInt() drops any fraction instead of rounding, so 87.9 is shown as 87.
                    Text("${r.healthScore.toInt()}", color = color, fontSize = 32.sp, fontWeight = FontWeight.Bold, fontFamily = serif)
                // isNullOrEmpty's contract smart-casts constitution to non-null here, so no null
                // fallback is needed.
                Text(r.constitution, color = LD.ink, fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold, fontFamily = serif)
                if (r.narrative != null)
                    Text(gStrip(r.narrative), color = LD.inkSoft, fontSize = 13.5.sp,
                        lineHeight = 21.sp, modifier = Modifier.fillMaxWidth())
            }
        }

        // Each section checks for null and empty, so an empty list draws no header without items.
        if (!r.alertWindows.isNullOrEmpty()) {
            Column(inkCard(Modifier.fillMaxWidth()).padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                GKicker(if (en) "DECADE ALERTS" else "大运层面健康警示", LD.cinnabar)
                // Every alert gets its own bullet line after gStrip, in list order.
                r.alertWindows.forEach {
                    Text("• ${gStrip(it)}", color = LD.cinnabar, fontSize = 12.5.sp, lineHeight = 18.sp)
                }
            }
        }

        if (!r.wxIssues.isNullOrEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                GKicker(if (en) "FIVE-ELEMENT ORGANS" else "五行脏腑", color)
                Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    r.wxIssues.forEach { w ->
                        Column(
                            Modifier.fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .background(LD.paperHi)
                                .border(0.6.dp, LD.inkLine, RoundedCornerShape(10.dp))
                                .padding(11.dp),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                        ) {
                            // A missing element or status renders as empty text, leaving the
                            // parentheses in place. Parts are joined with "/", so ["肝", "胆"] shows
                            // as "肝/胆". The cinnabar colour applies only when status is exactly
                            // "过旺" or "偏弱", and this check does not depend on en.
                            Text("${w.element ?: ""}(${w.status ?: ""}) · ${w.parts.orEmpty().joinToString("/")}",
                                color = if (w.status == "过旺" || w.status == "偏弱") LD.cinnabar else LD.ink,
                                fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
                            if (w.advice != null)
                                Text(gStrip(w.advice), color = LD.inkSoft, fontSize = 12.sp, lineHeight = 17.sp)
                        }
                    }
                }
            }
        }

        if (!r.painPoints.isNullOrEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                GKicker(if (en) "AREAS TO WATCH" else "需要重点关注的部位", LD.cinnabar)
                Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    r.painPoints.forEach { p ->
                        Column(
                            Modifier.fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .background(LD.paperHi)
                                .border(0.6.dp, LD.inkLine, RoundedCornerShape(10.dp))
                                .padding(11.dp),
                            verticalArrangement = Arrangement.spacedBy(3.dp),
                        ) {
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.CenterVertically) {
                                Text(p.part ?: "", color = LD.ink, fontSize = 13.5.sp,
                                    fontWeight = FontWeight.SemiBold, fontFamily = serif)
                                Text(p.type ?: "", color = LD.cinnabar, fontSize = 10.5.sp, fontWeight = FontWeight.Medium,
                                    modifier = Modifier.clip(RoundedCornerShape(50))
                                        .background(LD.cinnabar.copy(alpha = 0.1f))
                                        .border(0.5.dp, LD.cinnabar.copy(alpha = 0.3f), RoundedCornerShape(50))
                                        .padding(horizontal = 7.dp, vertical = 2.dp))
                            }
                            // desc is optional. The part and type row is still drawn when it is
                            // absent.
                            if (p.desc != null)
                                Text(gStrip(p.desc), color = LD.inkSoft, fontSize = 12.sp, lineHeight = 17.sp)
                        }
                    }
                }
            }
        }

        if (!r.weakParts.isNullOrEmpty()) {
            Column(inkCard(Modifier.fillMaxWidth()).padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                GKicker(if (en) "WEAK SPOTS" else "终生薄弱区", color)
                FlowPills(r.weakParts, LD.cinnabar)
            }
        }

        if (!r.rhythm.isNullOrEmpty()) {
            Column(inkCard(Modifier.fillMaxWidth()).padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                GKicker(if (en) "DAILY RHYTHM" else "作息节奏", color)
                // The element badge lives inside the rhythm card, so it needs a non-empty rhythm
                // as well as a non-empty element.
                if (!r.element.isNullOrEmpty())
                    Text(if (en) "${r.element} constitution" else "${r.element}行体质", color = color,
                        fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.clip(RoundedCornerShape(50)).background(color.copy(alpha = 0.1f))
                            .border(0.5.dp, color.copy(alpha = 0.3f), RoundedCornerShape(50))
                            .padding(horizontal = 8.dp, vertical = 3.dp))
                Text(gStrip(r.rhythm), color = LD.ink, fontSize = 13.sp, lineHeight = 20.sp)
            }
        }

        if (!r.stressOutlets.isNullOrEmpty()) {
            Column(inkCard(Modifier.fillMaxWidth()).padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                GKicker(if (en) "ENERGY RECOVERY" else "精力恢复道具", LD.jadeInk)
                FlowPills(r.stressOutlets, LD.jadeInk)
            }
        }

        // This card appears only when primary or rootCause is present. A report that has only
        // secondary or prevention shows nothing here.
        r.chronicTendency?.takeIf { it.primary != null || it.rootCause != null }?.let { t ->
            Column(inkCard(Modifier.fillMaxWidth()).padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(7.dp)) {
                GKicker(if (en) "CHRONIC TENDENCIES" else "慢性病倾向", LD.cinnabar)
                t.primary?.let {
                    Text(gStrip(it), color = LD.cinnabar, fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold, lineHeight = 19.sp)
                }
                // An empty value is skipped the same way as null, so the "Also" line never appears
                // blank.
                t.secondary?.takeIf { it.isNotEmpty() }?.let { TagLine(if (en) "Also" else "次要", it, LD.inkMute) }
                t.rootCause?.let {
                    Text("📜 ${gStrip(it)}", color = LD.inkSoft, fontSize = 12.sp, lineHeight = 17.sp)
                }
                t.prevention?.let {
                    Text("✦ ${gStrip(it)}", color = LD.jadeInk, fontSize = 12.sp, lineHeight = 17.sp)
                }
            }
        }

        // The card is emitted only when yangRenMeaning is non-null. Other fields of bodyShenSha
        // alone do not show it.
        r.bodyShenSha?.takeIf { it.yangRenMeaning != null }?.let { BodyShenShaCard(it) }

        if (!r.healthWarningYears.isNullOrEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                GKicker(if (en) "ALERT YEARS" else "健康预警年", color)
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    r.healthWarningYears.forEach { w ->
                        Row(
                            Modifier.fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .background(LD.paperHi)
                                .border(0.6.dp, LD.inkLine, RoundedCornerShape(10.dp))
                                .padding(horizontal = 11.dp, vertical = 7.dp),
                            horizontalArrangement = Arrangement.spacedBy(9.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // A null year or age prints as 0. The fixed 46dp and 40dp widths keep
                            // the year and age columns lined up across rows, and advice takes the
                            // remaining width through weight.
                            Text("${w.year ?: 0}", color = LD.cinnabar, fontSize = 13.5.sp,
                                fontWeight = FontWeight.SemiBold, fontFamily = serif,
                                modifier = Modifier.width(46.dp))
                            // English shows the bare number, and Chinese appends the 岁 suffix, so
                            // 32 becomes "32岁".
                            Text(if (en) "${w.age ?: 0}" else "${w.age ?: 0}岁", color = LD.inkMute,
                                fontSize = 11.sp, modifier = Modifier.width(40.dp))
                            Text(w.advice ?: "", color = LD.inkSoft, fontSize = 12.sp,
                                lineHeight = 17.sp, modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
        }

        if (!r.prescription.isNullOrEmpty()) {
            Column(inkCard(Modifier.fillMaxWidth(), true).padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                GKicker(if (en) "REGIMEN" else "调养处方", color)
                Text(gStrip(r.prescription), color = LD.ink, fontSize = 13.5.sp, lineHeight = 22.sp)
            }
        }

        // The card appears only when bestSeason is set. riskSeason and detail are passed through
        // even when they are null.
        r.careSeason?.takeIf { it.bestSeason != null }?.let { c ->
            InfoCard(if (en) "Seasons" else "调养时令", listOf(
                (if (en) "Best" else "宜养") to c.bestSeason,
                (if (en) "Risk" else "防护") to c.riskSeason,
                (if (en) "Detail" else "细说") to c.detail,
            ), color)
        }
    }
}
