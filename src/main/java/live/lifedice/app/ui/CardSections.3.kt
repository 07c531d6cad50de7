package live.lifedice.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.animation.animateContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.AnnualEvent
import live.lifedice.app.data.Dalian
import live.lifedice.app.data.DalianNext
import live.lifedice.app.data.DalianPhase
import live.lifedice.app.data.L
import live.lifedice.app.data.SeasonBonus
import live.lifedice.app.data.SeasonEffect
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif
import kotlin.math.roundToInt

private val SEASON_GRID = listOf(
    Triple("metal",    "金", "Metal"),
    Triple("wood",     "木", "Wood"),
    Triple("water",    "水", "Water"),
    Triple("fire",     "火", "Fire"),
    Triple("element",  "土", "Earth"),
    Triple("health",   "身", "Health"),
    Triple("fortune",  "运", "Fortune"),
    Triple("beauty",   "颜", "Beauty"),
    Triple("socialIq", "智", "Social"),
    Triple("luck",     "福", "Luck"),
)
private val GREEN = Color(0xFF2F6E4E)
private val RED = Color(0xFFA3382B)

@Composable
fun SeasonSection(dalian: Dalian?, event: AnnualEvent?, bonus: SeasonBonus?) {
    // Nothing is drawn unless there is a cycle or an event. A bonus on its own never renders the
    // section.
    if (dalian == null && event == null) return
    // This one flag chooses between the English and the Chinese text for every label in the
    // section.
    val en = L.en
    // Only one buff/debuff chip is expanded at a time; tapping another collapses the
    // previous one. "Expand all" opens every item and clears the single open key.
    var openKey by remember { mutableStateOf<String?>(null) }
    var allOpen by remember { mutableStateOf(false) }
    val haptic = LocalHapticFeedback.current
    fun toggle(key: String) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // Tapping the key that is already open closes it.
        openKey = if (openKey == key) null else key
    }
    val current = dalian?.current
    val expiresYear = current?.expiresYear
    val ageStart = current?.ageStart
    val ageEnd = current?.ageEnd
    // Cycle blurb
    val cycleDesc = if (expiresYear != null && ageStart != null && ageEnd != null) {
        // Falls back to 0 when the remaining years are unknown, so the blurb still reads "0y left"
        // rather than being dropped.
        val remaining = current?.remainingYears ?: 0
        // The start year is counted back from the expiry by the age span, e.g. expiry 2030 with
        // ages 24–33 gives 2030 - 9 = 2021 and "2021–2030 · 5y left".
        val startYear = expiresYear - (ageEnd - ageStart)
        if (en) "$startYear–$expiresYear · ${remaining}y left"
        else "$startYear–$expiresYear · 还有 $remaining 年到期"
    } else if (en) "This cycle is reshaping your five stats"
        else "本运正在改变你的五维"
    // This is non-null only when both the remaining years and the expiry year are known. Otherwise
    // the chip group shows no source text.
    val buffsSource = current?.remainingYears?.let { years ->
        current.expiresYear?.let { year -> if (en) "expires in ${years}y ($year)" else "${years}年后到期(${year}年)" }
    }
    val debuffsSource = current?.remainingYears?.let { years ->
        current.expiresYear?.let { year -> if (en) "lifts in ${years}y ($year)" else "${years}年后解除(${year}年)" }
    }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
        SectionKicker(if (en) "CYCLE · DECADE LUCK" else "赛季效果 · 十年大运")
        Column(modifier = Modifier.fillMaxWidth().inkCard().padding(16.dp).animateContentSize(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            // Header: phase name + age range
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("📊", fontSize = 15.sp)
                val phaseName = current?.phaseName ?: if (en) "Current cycle" else "本赛季"
                Text(phaseName, color = LD.ink, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
                Spacer(Modifier.weight(1f))
                if (ageStart != null && ageEnd != null) {
                    val ageRange = if (en) "age $ageStart–$ageEnd" else "$ageStart–${ageEnd}岁"
                    Text(ageRange, color = LD.inkSoft, fontSize = 11.sp)
                }
            }
            Text(cycleDesc, color = LD.inkSoft, fontSize = 11.5.sp)
            // Per-stat bonus grid
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                for ((key, cn, enLabel) in SEASON_GRID) {
                    // A null bonus or an absent key counts as 0. Rounding happens before the sign
                    // test, so -0.4 shows as "—" and 2.5 shows as +3. A NaN delta throws in
                    // roundToInt.
                    val delta = (bonus?.delta(key) ?: 0.0).roundToInt()
                    // The faint tint follows the sign of the rounded delta, so a zero cell uses
                    // the neutral line colour.
                    val gridBg = when { delta > 0 -> LD.jade.copy(alpha = 0.09f); delta < 0 -> LD.cinnabar.copy(alpha = 0.07f); else -> LD.inkLine.copy(alpha = 0.3f) }
                    Column(Modifier.weight(1f).clip(RoundedCornerShape(9.dp)).background(gridBg).padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(if (en) enLabel else cn, color = LD.inkSoft, fontSize = 10.sp)
                        // A negative number already carries its minus sign, so only positive
                        // values get a "+" added.
                        val num = if (delta == 0) "—" else if (delta > 0) "+$delta" else "$delta"
                        Text(num, color = when { delta > 0 -> GREEN; delta < 0 -> RED; else -> LD.inkSoft }, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
                    }
                }
            }
            // 本运 buffs
            current?.buffs?.takeIf { it.isNotEmpty() }?.let { list ->
                GroupLabel(if (en) "Cycle buffs" else "本运增益", GREEN)
                ChipGroup(list, "cb", GREEN, false, buffsSource, openKey, allOpen, ::toggle)
            }
            // 本运 debuffs
            current?.debuffs?.takeIf { it.isNotEmpty() }?.let { list ->
                GroupLabel(if (en) "Cycle debuffs" else "本运减益", RED)
                ChipGroup(list, "cd", RED, true, debuffsSource, openKey, allOpen, ::toggle)
            }
            // Next cycle preview
            dalian?.next?.let { nx -> NextPreview(nx, current) }
            // Annual event buffs
            val evt = event?.takeIf { (it.buffs?.isNotEmpty() == true) || (it.debuffs?.isNotEmpty() == true) }
            if (evt != null) {
                Box(Modifier.fillMaxWidth().height(0.5.dp).background(LD.inkLine))
                // The year and the refresh months are appended only when present, e.g. "Annual
                // event · 2024 · refreshes in 3mo".
                Text(
                    (if (en) "Annual event" else "年度赛事") + (evt.year?.let { " · $it" } ?: "") + (evt.remainingMonths?.let { if (en) " · refreshes in ${it}mo" else " · $it 个月后刷新" } ?: ""),
                    color = LD.inkSoft, fontSize = 11.sp, fontWeight = FontWeight.SemiBold
                )
                evt.buffs?.takeIf { it.isNotEmpty() }?.let { list ->
                    GroupLabel(if (en) "Annual buffs" else "年度增益", GREEN)
                    ChipGroup(list, "ab", GREEN, false, evt.remainingMonths?.let { if (en) "refreshes in ${it}mo" else "${it}月后刷新" }, openKey, allOpen, ::toggle)
                }
                evt.debuffs?.takeIf { it.isNotEmpty() }?.let { list ->
                    GroupLabel(if (en) "Annual debuffs" else "年度减益", RED)
                    ChipGroup(list, "ad", RED, true, evt.remainingMonths?.let { if (en) "lifts in ${it}mo" else "${it}月后解除" }, openKey, allOpen, ::toggle)
                }
            }
            // The toggle appears only when at least one group above has chips. Flipping it also
            // clears the single open key.
            if (current?.buffs?.isNotEmpty() == true || current?.debuffs?.isNotEmpty() == true || evt != null) {
                val label = if (allOpen) (if (en) "Collapse all ⌃" else "全部收起 ⌃") else (if (en) "Expand all ⌄" else "全部展开 ⌄")
                Text(label, modifier = Modifier.fillMaxWidth().pressable { allOpen = !allOpen; openKey = null }.padding(vertical = 8.dp), color = LD.jade, fontSize = 12.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
            }
        }
    }
}

/**
 * Uppercasing changes only the Latin labels; the Chinese labels stay the same.
 */
@Composable private fun GroupLabel(text: String, color: Color) { Text(text.uppercase(), color = color, fontSize = 10.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp) }

// Staircase preview of a cycle - an upward step (buff) or downward
// step (debuff), drawn in the chip's own colour.
@Composable private fun StairPreview(isDebuff: Boolean, color: Color, modifier: Modifier = Modifier) {
    // These are fractions of the canvas height, and y grows downward. A buff starts at 0.78h and
    // ends at 0.42h, so it climbs, and a debuff does the reverse. The middle step always sits at
    // 0.60h.
    val low  = if (isDebuff) 0.78f else 0.42f
    val high = if (isDebuff) 0.42f else 0.78f
    Canvas(modifier = modifier) {
        val w = size.width; val h = size.height
        val p = Path()
        p.moveTo(0f, h * low)
        p.lineTo(w / 3f, h * low)
        p.lineTo(w / 3f, h * (low + high) / 2f)
        p.lineTo(w * 2f / 3f, h * (low + high) / 2f)
        p.lineTo(w * 2f / 3f, h * high)
        p.lineTo(w, h * high)
        // The stroke width is in pixels, not dp, so the line looks thinner on denser screens.
        drawPath(p, color, style = Stroke(width = 7f, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

@Composable private fun ChipGroup(items: List<SeasonEffect>, group: String, tint: Color, isDebuff: Boolean, source: String?, openKey: String?, allOpen: Boolean, onToggle: (String) -> Unit) {
    val nameStyle = TextStyle(fontFamily = serif, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, lineHeight = 18.sp, platformStyle = PlatformTextStyle(includeFontPadding = false))
    Row(modifier = Modifier.fillMaxWidth().clickable { onToggle("head") }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The staircase goes up for buffs and down for debuffs, matching the direction the group
        // affects.
        StairPreview(isDebuff, tint.copy(alpha = 0.85f), Modifier.size(width = 52.dp, height = 34.dp))
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(items.joinToString(" · ") { it.name }, style = nameStyle, color = LD.ink.copy(alpha = 0.85f), maxLines = 3, overflow = TextOverflow.Ellipsis)
            // A single effect shows its own description, or blank when it has none. Several
            // effects show the count plus a suffix, e.g. 3 items become "3 " followed by the
            // loaded suffix.
            val desc = if (items.size == 1) items.first().desc ?: "" else "${items.size} ${load("s_items_suffix")}"
            Text(desc, color = LD.inkSoft.copy(alpha = 0.7f), fontSize = 10.sp, maxLines = 3)
        }
    }
    Row(modifier = Modifier.fillMaxWidth().clickable { onToggle("head") }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Chevron so the group reads as tappable.
        Spacer(modifier = Modifier.weight(1f))
        Text(if (openKey == "head") "⌃" else "⌄", color = LD.inkSoft, fontSize = 11.sp)
        if (source != null) Text(source, color = LD.inkSoft.copy(alpha = 0.85f), fontSize = 10.sp, textAlign = TextAlign.End)
    }
    if (openKey == "head") items.forEach { b -> ChipCard(b, tint, isDebuff, false, source) }
}

@Composable private fun ChipCard(b: SeasonEffect, color: Color, isDebuff: Boolean, allOpen: Boolean, source: String?) {
    // The body line may carry emotion markup; render its segments as color blocks
    // instead of showing the raw §…§ markers.
    val title = EmotionText.fromRawTitle(b.desc ?: b.name, color)
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(color.copy(0.06f)).padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Marker only; the tappable head row above owns the toggle.
            Text(if (isDebuff) "⌄" else "·", color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            EmotiCardText(title, LD.ink, 12.5.sp, FontWeight.Bold, maxLines = 75)
        }
        // Only the fields that are present are joined with " · ". If none are present, the stats
        // line is left out.
        val stats = mutableListOf<String>()
        b.minAge?.let { stats.add("${if (L.en) "Age" else "年龄"} $it+") }
        // Only buffs get an explicit "+". A debuff value is shown as stored.
        b.value?.let { v -> stats.add("${if (isDebuff) "" else "+"}$v /01") }
        // A positive delta gets "+" and a negative one keeps its own minus sign, so a debuff with
        // only minAge 18 and delta -2 reads "Age 18+ · -2".
        b.delta?.let { d -> stats.add("${if (d > 0) "+" else ""}$d") }
        if (stats.isNotEmpty()) Text(stats.joinToString(" · "), color = LD.inkSoft, fontSize = 10.5.sp, letterSpacing = 0.3.sp, maxLines = 75)
        if (allOpen) source?.let { Text("来源 · $it", color = LD.inkSoft.copy(alpha = 0.7f), fontSize = 10.sp) }
    }
}

@Composable private fun NextPreview(nx: DalianNext, cur: DalianPhase?) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).border(0.5.dp, LD.inkLine2).padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(load("s_next_cycle"), color = LD.inkSoft, fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
        Text(nx.phaseName ?: load("s_next_roman"), color = LD.ink, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif, modifier = Modifier.fillMaxWidth(), textAlign = androidx.compose.ui.text.style.TextAlign.Center)
        // Guard all nulls so a missing year/age range doesn't crash via !!.
        val startYear = if (cur?.expiresYear != null) {
            // When the current cycle has an expiry year but either age bound of the next cycle is
            // null, the column stops here, so the year line, description, tags and footer are not
            // drawn.
            val ageSpan = (nx.ageEnd ?: return@Column) - (nx.ageStart ?: return@Column)
            // The span of the next cycle is counted back from the current expiry year, e.g. expiry
            // 2030 with next ages 34–43 gives 2030 - 9 = 2021 and the label "2021–2030".
            cur.expiresYear - ageSpan
        } else null
        // Missing parts print as empty text, e.g. "–2030" when no start year could be worked out.
        val yearRange = "${startYear ?: ""}–${cur?.expiresYear ?: ""}"
        val ageSpanDisplay = "age ${nx.ageStart ?: ""}–${nx.ageEnd ?: ""}"
        Text(if (L.en) "$yearRange · $ageSpanDisplay" else "${yearRange} · $ageSpanDisplay", color = LD.inkSoft, fontSize = 10.5.sp)
        if (nx.description != null) CardText(nx.description, LD.inkSoft, 11.sp, FontWeight.Normal, textAlign = androidx.compose.ui.text.style.TextAlign.Center)
        if (nx.buffs != null || nx.debuffs != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(top = 2.dp)) {
                if (nx.buffs != null) Text("${load("s_up_prefix")} ${nx.buffs}", color = GREEN, fontSize = 10.sp, modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(GREEN.copy(0.1f)).padding(horizontal = 6.dp, vertical = 2.dp), maxLines = EMO_FIELD_MAX)
                if (nx.debuffs != null) Text("${load("s_down_prefix")} ${nx.debuffs}", color = RED, fontSize = 10.sp, modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(RED.copy(0.1f)).padding(horizontal = 6.dp, vertical = 2.dp), maxLines = EMO_FIELD_MAX)
            }
        }
        Text(load("s_next_stat"), color = LD.inkSoft.copy(alpha = 0.7f), fontSize = 9.5.sp)
    }
}
