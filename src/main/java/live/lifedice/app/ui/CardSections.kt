/*
 * Renders three sections of a card screen in Jetpack Compose: a biography block, a decade-cycle
 * panel of stat deltas and buff/debuff chips, and a five-domain deck of cards. Server text passes
 * through stripHtml first, then mdAnnotated for bold markdown or ampAnnotated for coloured number
 * runs. cardMechanics splits a card description, topped up by the name lookup from buildMechIndex,
 * into mechanic lines for AmpBox and a plain note for FullCard. SeasonSection holds one open-chip
 * key and an expand-all flag that every ChipGroup reads, so chip keys carry a per-group prefix.
 * DomainsSection holds the selected domain, one flipped chip card and a dark-side flag, and resets
 * the last two whenever the domain changes.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.CardResponse
import live.lifedice.app.data.DebuffV2
import live.lifedice.app.data.L
import live.lifedice.app.data.SkillV2
import live.lifedice.app.data.TalentV2
import live.lifedice.app.ui.theme.LD
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontFamily
import live.lifedice.app.data.BiographyV1
import live.lifedice.app.data.BiographyV2
import live.lifedice.app.ui.theme.serif
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.animation.animateContentSize
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextAlign
import live.lifedice.app.data.AnnualEvent
import live.lifedice.app.data.Dalian
import live.lifedice.app.data.DalianNext
import live.lifedice.app.data.DalianPhase
import live.lifedice.app.data.SeasonBonus
import live.lifedice.app.data.SeasonEffect
import kotlin.math.roundToInt
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import live.lifedice.app.data.CardStats
import live.lifedice.app.data.DomainCard
import live.lifedice.app.data.DomainBlock
import live.lifedice.app.data.Domains
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.runtime.LaunchedEffect

/**
 * Tint for positive values: boost boxes, buff group labels and tiles, and positive deltas in the
 * season grid.
 */
private val GREEN = Color(0xFF2F6E4E)
/**
 * Tint for negative values: reduction boxes, debuff labels and tiles, negative deltas, and the
 * name colour of debuff cards.
 */
private val RED = Color(0xFFA3382B)

/**
 * Null becomes "". Tags are removed first, then only &amp; and &nbsp; are decoded; other entities
 * stay as written. Example: "<b>+5</b>&nbsp;HP" gives "+5 HP".
 */
private fun stripHtml(s: String?): String =
    s.orEmpty().replace(Regex("<[^>]+>"), "").replace("&amp;", "&").replace("&nbsp;", " ").trim()

/**
 * Walks the regex matches in order and appends the plain text between them, so only the wrapped
 * text is bold and the asterisks are dropped. "**a** and **b**" yields two bold runs. An unclosed
 * "**" matches nothing and stays literal.
 */
private fun mdAnnotated(s: String?): AnnotatedString = buildAnnotatedString {
    val t = stripHtml(s)
    var i = 0
    // The lazy .+? stops at the nearest closing pair, and by default the dot does not cross a
    // newline, so bold never spans lines.
    val re = Regex("\\*\\*(.+?)\\*\\*")
    re.findAll(t).forEach { m ->
        append(t.substring(i, m.range.first))
        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(m.groupValues[1]) }
        // range.last is inclusive, so the next plain run starts one past it.
        i = m.range.last + 1
    }
    // Appends the tail after the last match, or the whole string when nothing matched.
    append(t.substring(i))
}

/** 机制数值行：含 ±N、×N 或 N% */
private val MECH_NUM_LINE = Regex("[+\\-±]\\s?\\d|[×xX]\\s?\\d|\\d+\\s?%")
/** 行首类型前缀（被动/触发/附加/主动 等）后接分隔符 */
private val MECH_PREFIX_LINE = Regex(
    "^[^\\p{L}\\p{N}]*(被动|触发|附加|主动|Passive|Trigger|Bonus|Active|Aura|Shadow)\\s*[·:：]"
)

/** 数值段（供增减幅着色） */
private val MECH_NUM_PART = Regex("[+\\-×xX]\\s?\\d+(?:\\.\\d+)?%?")

/**
 * 人生进程格顺序：事业→财富→情感→健康→智慧；三元组为 key、中文名、英文名。
 */
private val SEASON_GRID: List<Triple<String, String, String>> = listOf(
    Triple("career", "事业", "Career"),
    Triple("wealth", "财富", "Wealth"),
    Triple("love", "情感", "Love"),
    Triple("health", "健康", "Health"),
    Triple("wisdom", "智慧", "Wisdom"),
)

/** 区块小标题：居中的字距小字，两侧细线。 */
@Composable
fun SectionKicker(text: String) {
    // The two weighted hairlines split the leftover width equally, which keeps the text centred
    // whatever its length.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Box(Modifier.weight(1f).height(0.5.dp).background(LD.inkLine))
        Text(text, color = LD.inkMute, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
        Box(Modifier.weight(1f).height(0.5.dp).background(LD.inkLine))
    }
}

/** "#RRGGBB" 或 "#AARRGGBB" 转颜色；解析不了时为 null。 */
fun hexToColor(hex: String?): Color? {
    // A null input or a string that is not hex returns null before the length check.
    val h = hex?.removePrefix("#") ?: return null
    val v = h.toLongOrNull(16) ?: return null
    // Six digits get an opaque alpha ORed into the top byte. Eight digits are read as ARGB as
    // given. Any other length, such as "#abc", gives null. Callers fall back to LD.cinnabar.
    return when (h.length) { 6 -> Color(0xFF000000 or v); 8 -> Color(v); else -> null }
}

/** 机制项查表：name → v2 描述/效果（skills_v2、talents_v2、unlocked_debuffs_v2） */
fun buildMechIndex(card: CardResponse): Map<String, String> {
    // Insertion order is kept. Because a later put replaces an earlier one, a debuff that shares a
    // name with a skill or talent overwrites that entry.
    val idx = LinkedHashMap<String, String>()
    card.skillsV2.orEmpty().forEach { sk ->
        val n = sk.name; val desc = sk.desc.orEmpty()
        // An entry with a null or empty name, or with empty text, is skipped. Talents below
        // contribute their positive text, not a desc.
        if (!n.isNullOrEmpty() && desc.isNotEmpty()) idx[n] = desc
    }
    card.talentsV2.orEmpty().forEach { tl ->
        val n = tl.name; val effTxt = tl.positive.orEmpty()
        if (!n.isNullOrEmpty() && effTxt.isNotEmpty()) idx[n] = effTxt
    }
    card.unlockedDebuffsV2.orEmpty().forEach { dbf ->
        val n = dbf.name; val desc = dbf.desc.orEmpty()
        if (!n.isNullOrEmpty() && desc.isNotEmpty()) idx[n] = desc
    }
    return idx
}

/**
 * 卡的机制描述分段：desc 中带类型前缀的行，连同查表所得、desc 未含的数值行，归入第一项；其余行拼为说明文字。
 */
private fun cardMechanics(
    name: String?,
    desc: String?,
    index: Map<String, String>,
): Pair<List<String>, String> {
    // FullCard passes an already-stripped desc here. The index values may still carry HTML, which
    // AmpBox removes per line.
    val desc = desc.orEmpty()
    // Lines are trimmed and blank ones dropped, so the note is rebuilt from non-empty lines only.
    val descLines = desc.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
    val descMech = ArrayList<String>()
    val descNote = ArrayList<String>()
    for (s in descLines) {
        // MECH_PREFIX_LINE is anchored at the start. Leading symbols such as a bullet or emoji may
        // come before the type word, then a separator. "• 被动：+5" counts as mechanics; an untagged
        // sentence goes to the note.
        if (s.contains(MECH_PREFIX_LINE)) descMech.add(s)
        else descNote.add(s)
    }
    // Looks up lines by card name and keeps only those with a number pattern (±N, ×N or N%) that
    // do not already occur in desc. The duplicate test is substring containment, so a lookup line
    // found inside any longer desc line is dropped. A null name or a missing entry gives an empty
    // list.
    val fillMech = name?.let { index[it] }?.split("\n")?.map { it.trim() }
        ?.filter { it.isNotEmpty() && it.contains(MECH_NUM_LINE) && !desc.contains(it) }
        ?: ArrayList()
    // Lookup lines come before the prefixed desc lines. The note is "" when every desc line was a
    // mechanic.
    return ((fillMech + descMech) to descNote.joinToString("\n"))
}

/** 数值段加粗并按给定颜色着色 */
private fun ampAnnotated(line: String, tint: Color): AnnotatedString = buildAnnotatedString {
    // Same walk as mdAnnotated, but with MECH_NUM_PART. A run needs a leading +, -, × or x/X.
    // "Luck +12.5% for x2 turns" tints "+12.5%" and "x2", while a bare "50%" stays plain.
    var i = 0
    MECH_NUM_PART.findAll(line).forEach { m ->
        append(line.substring(i, m.range.first))
        withStyle(SpanStyle(color = tint, fontWeight = FontWeight.Bold)) { append(m.value) }
        // Advances past the inclusive end of the match.
        i = m.range.last + 1
    }
    append(line.substring(i))
}

/** 增减幅框：数值段按正负着色 */
@Composable
fun AmpBox(lines: List<String>, negative: Boolean) {
    // An empty list draws nothing, so a card without mechanics shows no empty frame.
    if (lines.isEmpty()) return
    val en = L.en
    // One tint drives the fill, border, header and number runs, so the whole box follows the
    // negative flag.
    val tint = if (negative) RED else GREEN
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(tint.copy(alpha = 0.09f))
            .border(0.75.dp, tint.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
            .padding(horizontal = 9.dp, vertical = 7.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Text(
            if (negative) (if (en) "📉 Reductions" else "📉 数据减幅") else (if (en) "📈 Boosts" else "📈 数据增幅"),
            color = tint, fontSize = 10.sp, fontWeight = FontWeight.Bold,
        )
        // Each line is stripped again because lines taken from the mechanics index are not
        // pre-cleaned.
        lines.forEach { line ->
            Text(ampAnnotated(stripHtml(line), tint), color = LD.ink, fontSize = 12.sp, lineHeight = 17.sp)
        }
    }
}

/**
 * border frames a card, name colours its title, glow fills chip and badge backgrounds, and badge
 * is the localised rarity word.
 */
private data class CardRarity(val border: Color, val name: Color, val glow: Color, val badge: String)

// Biography card: V2 fields take precedence over V1; the remaining paragraphs are collapsible.
@Composable
fun BiographySection(v2: BiographyV2?, v1: BiographyV1?) {
    /**
     * The section is skipped entirely only when neither version exists.
     */
    if (v2 == null && v1 == null) return
    val en = L.en
    /**
     * Remembered without keys, so the expanded state survives recompositions even when new
     * biography objects arrive.
     */
    var expanded by remember { mutableStateOf(false) }
    /**
     * Fallback is per field: a v2 with a null opening still shows v1's opening.
     */
    val opening = v2?.opening ?: v1?.opening
    val identity = v2?.identity ?: v1?.identity
    /**
     * When v2 exists, the extra paragraphs come only from v2, with no per-field fallback to v1.
     * Empty strings are removed, so the toggle below appears only when at least one paragraph has
     * text.
     */
    val more = if (v2 != null) listOfNotNull(
        v2.relationship, v2.network, v2.wisdom, v2.health, v2.aura, v2.treasures, v2.closing,
    ).filter { it.isNotEmpty() }
    else listOfNotNull(v1?.gifts, v1?.cost, v1?.theme, v1?.chapter).filter { it.isNotEmpty() }

    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        SectionKicker(if (en) "BACKGROUND" else "背景档案")
        Column(Modifier.fillMaxWidth().inkCard().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Para skips null or empty text, so a missing opening or identity leaves no gap beyond
            // the column spacing.
            Para(opening, lead = false); Para(identity, lead = true)
            if (more.isNotEmpty()) {
                // Tapping the label flips expanded. The extra paragraphs render under it in list
                // order.
                Text(if (expanded) (if (en) "Show less ⌃" else "收起 ⌃") else (if (en) "Read in full ⌄" else "展开全文 ⌄"),
                    modifier = Modifier.pressable { expanded = !expanded }, color = LD.jade, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                if (expanded) more.forEach { Para(it, lead = false) }
            }
        }
    }
}
// Markdown paragraph; a lead paragraph is larger, darker and set in the serif face.
@Composable private fun Para(s: String?, lead: Boolean) {
    // Null or empty text emits nothing, so callers can pass optional fields straight through.
    if (s.isNullOrEmpty()) return
    Text(mdAnnotated(s), modifier = Modifier.fillMaxWidth(), color = if (lead) LD.ink else LD.inkSoft,
        fontSize = (if (lead) 16.5 else 15.0).sp, fontFamily = if (lead) serif else FontFamily.Default, lineHeight = (if (lead) 26 else 25).sp)
}

/**
 * Draws the cycle header, a five-column stat-delta grid, chip groups for the current cycle and the
 * annual event, and a preview of the next cycle. A bonus alone does not make the section appear.
 */
@Composable
fun SeasonSection(dalian: Dalian?, event: AnnualEvent?, bonus: SeasonBonus?) {
    // With dalian null but an event present, the header still renders, using the fallback phase
    // name and blurb.
    if (dalian == null && event == null) return
    val en = L.en
    // Only one buff/debuff chip is expanded at a time; tapping another collapses the
    // previous one. "Expand all" opens every item and clears the single open key.
    var openKey by remember { mutableStateOf<String?>(null) }
    var allOpen by remember { mutableStateOf(false) }
    val haptic = LocalHapticFeedback.current
    // Every ChipGroup gets this as onToggle. Tapping the open key closes it; any other key
    // replaces it.
    fun toggle(key: String) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        openKey = if (openKey == key) null else key
    }
    val current = dalian?.current
    val expiresYear = current?.expiresYear
    val ageStart = current?.ageStart
    val ageEnd = current?.ageEnd
    // Cycle blurb
    val cycleDesc = if (expiresYear != null && ageStart != null && ageEnd != null) {
        // A missing remainingYears shows as 0 in the blurb.
        val remaining = current?.remainingYears ?: 0
        // The start year is derived from the age span. Ages 25–35 put the start ten years before
        // expiresYear.
        val startYear = expiresYear - (ageEnd - ageStart)
        if (en) "$startYear–$expiresYear · ${remaining}y left"
        else "$startYear–$expiresYear · 还有 $remaining 年到期"
    } else if (en) "This cycle is reshaping your five stats"
        else "本运正在改变你的五维"
    // Needs both remainingYears and expiresYear. Otherwise it is null, and BuffTile shows no
    // footer line.
    val buffsSource = current?.remainingYears?.let { years ->
        current.expiresYear?.let { year -> if (en) "expires in ${years}y ($year)" else "${years}年后到期(${year}年)" }
    }
    // The same condition as buffsSource, with "lifts" wording for debuff tiles.
    val debuffsSource = current?.remainingYears?.let { years ->
        current.expiresYear?.let { year -> if (en) "lifts in ${years}y ($year)" else "${years}年后解除(${year}年)" }
    }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
        SectionKicker(if (en) "CYCLE · DECADE LUCK" else "赛季效果 · 十年大运")
        // animateContentSize smooths the height change when tiles open or close inside the card.
        Column(modifier = Modifier.fillMaxWidth().inkCard().padding(16.dp).animateContentSize(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            // Header: phase name + age range
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("📊", fontSize = 15.sp)
                // Falls back to a generic label when there is no current phase.
                val phaseName = current?.phaseName ?: if (en) "Current cycle" else "本赛季"
                Text(phaseName, color = LD.ink, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
                Spacer(Modifier.weight(1f))
                // The age range shows only when both ends are known.
                if (ageStart != null && ageEnd != null) {
                    val ageRange = if (en) "age $ageStart–$ageEnd" else "$ageStart–${ageEnd}岁"
                    Text(ageRange, color = LD.inkSoft, fontSize = 11.sp)
                }
            }
            Text(cycleDesc, color = LD.inkSoft, fontSize = 11.5.sp)
            // Per-stat bonus grid
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // SEASON_GRID fixes the column order and labels. Each column has weight 1, so all
                // five are equal width.
                for ((key, cn, enLabel) in SEASON_GRID) {
                    // Missing bonus data counts as 0. roundToInt maps 2.6 to 3 and -0.4 to 0, and
                    // 0 then shows "—" on a neutral background.
                    val delta = (bonus?.delta(key) ?: 0.0).roundToInt()
                    val gridBg = when { delta > 0 -> LD.jade.copy(alpha = 0.09f); delta < 0 -> LD.cinnabar.copy(alpha = 0.07f); else -> LD.inkLine.copy(alpha = 0.3f) }
                    Column(Modifier.weight(1f).clip(RoundedCornerShape(9.dp)).background(gridBg).padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(if (en) enLabel else cn, color = LD.inkSoft, fontSize = 10.sp)
                        // A positive delta gets an explicit "+". A negative one already carries
                        // its minus sign.
                        val num = if (delta == 0) "—" else if (delta > 0) "+$delta" else "$delta"
                        Text(num, color = when { delta > 0 -> GREEN; delta < 0 -> RED; else -> LD.inkSoft }, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
                    }
                }
            }
            // 本运 buffs
            current?.buffs?.takeIf { it.isNotEmpty() }?.let { list ->
                GroupLabel(if (en) "Cycle buffs" else "本运增益", GREEN)
                // The group prefixes "cb", "cd", "ab" and "ad" keep chip keys unique across all
                // four groups, which share one openKey. The second annual debuff, for example, is
                // "ad-1".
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
            // The divider and event header appear only when the event has at least one buff or
            // debuff.
            if (evt != null) {
                Box(Modifier.fillMaxWidth().height(0.5.dp).background(LD.inkLine))
                // Year and remaining months are appended only when present.
                Text(
                    (if (en) "Annual event" else "年度赛事") + (evt.year?.let { " · $it" } ?: "") + (evt.remainingMonths?.let { if (en) " · refreshes in ${it}mo" else " · $it 个月后刷新" } ?: ""),
                    color = LD.inkSoft, fontSize = 11.sp, fontWeight = FontWeight.SemiBold
                )
                evt.buffs?.takeIf { it.isNotEmpty() }?.let { list ->
                    GroupLabel(if (en) "Annual buffs" else "年度增益", GREEN)
                    // Annual tiles get a months-based footer instead of the cycle's years-based
                    // one.
                    ChipGroup(list, "ab", GREEN, false, evt.remainingMonths?.let { if (en) "refreshes in ${it}mo" else "${it}月后刷新" }, openKey, allOpen, ::toggle)
                }
                evt.debuffs?.takeIf { it.isNotEmpty() }?.let { list ->
                    GroupLabel(if (en) "Annual debuffs" else "年度减益", RED)
                    ChipGroup(list, "ad", RED, true, evt.remainingMonths?.let { if (en) "lifts in ${it}mo" else "${it}月后解除" }, openKey, allOpen, ::toggle)
                }
            }
            // The toggle shows only when at least one chip group was drawn above, since evt is
            // non-null only with a non-empty list.
            if (current?.buffs?.isNotEmpty() == true || current?.debuffs?.isNotEmpty() == true || evt != null) {
                val label = if (allOpen) (if (en) "Collapse all ⌃" else "全部收起 ⌃") else (if (en) "Expand all ⌄" else "全部展开 ⌄")
                // Flips allOpen and clears openKey together, so "Collapse all" leaves every chip
                // closed rather than reopening the last single chip.
                Text(label, modifier = Modifier.fillMaxWidth().pressable { allOpen = !allOpen; openKey = null }.padding(vertical = 8.dp), color = LD.jade, fontSize = 12.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
            }
        }
    }
}

// Staircase preview of a cycle - an upward step (buff) or downward
// step (debuff), drawn in the chip's own colour.
@Composable private fun StairPreview(isDebuff: Boolean, color: Color, modifier: Modifier = Modifier) {
    // The values are fractions of the height measured from the top. The path starts at low and
    // ends at high.
    val low  = if (isDebuff) 0.78f else 0.42f
    val high = if (isDebuff) 0.42f else 0.78f
    Canvas(modifier = modifier) {
        // Draws three treads of equal width. The middle tread sits at the average of low and high,
        // which is 0.6 of the height in both cases.
        val w = size.width; val h = size.height
        val p = Path()
        p.moveTo(0f, h * low)
        p.lineTo(w / 3f, h * low)
        p.lineTo(w / 3f, h * (low + high) / 2f)
        p.lineTo(w * 2f / 3f, h * (low + high) / 2f)
        p.lineTo(w * 2f / 3f, h * high)
        p.lineTo(w, h * high)
        // The stroke width is 7 raw pixels, not dp, so it scales with screen density differently
        // from the rest of the layout.
        drawPath(p, color, style = Stroke(width = 7f, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

/**
 * A pill chip. Selection raises the fill opacity and the border width and opacity, and turns the
 * chevron. Missing icon or label fall back to a diamond glyph and empty text.
 */
@Composable
private fun SeasonChip(
    effect: SeasonEffect, selected: Boolean, tint: Color, onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(tint.copy(alpha = if (selected) 0.14f else 0.08f))
            .border(
                width = if (selected) 1.3.dp else 1.dp,
                color = tint.copy(alpha = if (selected) 1f else 0.35f),
                shape = CircleShape,
            )
            .pressable(onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = effect.icon ?: "\u25c6", fontSize = 12.sp)
        Text(text = effect.label ?: "", color = tint, fontSize = 12.5.sp,
            fontWeight = FontWeight.SemiBold)
        Chevron(selected, tint.copy(alpha = 0.8f), 8.dp)
    }
}

// Each chip is keyed "group-index"; an open chip shows its BuffTile below the row.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ChipGroup(
    items: List<SeasonEffect>, group: String, tint: Color, debuff: Boolean,
    buffLabel: String?, openKey: String?, allOpen: Boolean, onToggle: (String) -> Unit,
) {
    // FlowRow wraps the chips onto as many lines as the width needs.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keys are index-based, so reordering the list moves the open state to whichever item now
        // sits at that index.
        items.forEachIndexed { i, item ->
            val key = "$group-$i"
            // Under expand-all, every chip shows as selected whatever openKey holds.
            SeasonChip(item, selected = allOpen || openKey == key, tint = tint) {
                onToggle(key)
            }
        }
    }
    // Tiles are drawn after the whole chip row, in list order, not under their own chip. With
    // allOpen, every item gets a tile.
    items.forEachIndexed { i, item ->
        if (allOpen || openKey == "$group-$i") BuffTile(item, debuff, buffLabel)
    }
}

/** Chevron with points that rotate 180 degrees into open/closed state. */
@Composable
private fun Chevron(expanded: Boolean, tint: Color, iconSize: Dp) {
    // Animates the rotation over 240 ms instead of jumping.
    val rot by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(240, easing = FastOutSlowInEasing),
        label = "chev",
    )
    // At 0° the vertex sits below the arm tips, so the V points down; at 180° it points up.
    // graphicsLayer rotates around the centre without re-measuring.
    Canvas(Modifier.size(iconSize).graphicsLayer { rotationZ = rot }) {
        // Converts 1.5 dp to pixels inside the draw scope so the stroke width is
        // density-independent.
        val stroke = 1.5.dp.toPx()
        val yTop = size.height * 0.32f
        val vertex = Offset(size.width * 0.5f, size.height * 0.68f)
        drawLine(tint, Offset(size.width * 0.12f, yTop), vertex, stroke, cap = StrokeCap.Round)
        drawLine(tint, Offset(size.width * 0.88f, yTop), vertex, stroke, cap = StrokeCap.Round)
    }
}

@Composable
private fun NextPreview(next: DalianNext, phase: DalianPhase?) {
    // Without an explicit start year, assumes the next cycle begins the year after the current
    // phase expires. With neither, the year range is hidden.
    val startsYear = next.startsYear ?: (phase?.expiresYear?.plus(1))
    // End = start + age span. Ages 35–45 end ten years after the start.
    val endsYear = if (startsYear != null && next.ageStart != null && next.ageEnd != null)
        startsYear + (next.ageEnd - next.ageStart) else null
    // Buffs come first, so when more than six effects exist, debuff icons are the first to be cut
    // by take(6) below.
    val allEffects = (next.buffs ?: emptyList()) + (next.debuffs ?: emptyList())

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // 实线淡色作分隔
        Box(Modifier.fillMaxWidth().height(0.5.dp).background(LD.inkLine))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(if (L.en) "Next cycle" else "下一赛季",
                color = LD.inkSoft, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            if (startsYear != null && endsYear != null) {
                Text("$startsYear–$endsYear",
                    color = LD.ink,
                    fontSize = 11.sp,
                    )
            }
            // Shown independently of the year range, so either can appear without the other.
            next.startsInYears?.let {
                Text(
                    if (L.en) "· in ${it}y" else "· ${it} 年后开启",
                    color = LD.inkSoft,
                    fontSize = 11.sp,
                    
                )
            }
            Spacer(Modifier.weight(1f))
            // 右侧：图标预览
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top) {
                // Only the icons are shown, at most six.
                allEffects.take(6).forEach { e ->
                    Text(e.icon ?: "◆", fontSize = 13.sp,
                        )
                }
            }
        }
    }
}

@Composable
private fun GroupLabel(label: String, color: Color) {
    // The hairline takes all remaining width after the label.
    Row(
        Modifier.padding(top = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            )
        Box(Modifier.weight(1f).height(0.5.dp).background(color.copy(alpha = 0.3f)))
    }
}

@Composable
private fun BuffTile(e: SeasonEffect, debuff: Boolean, extra: String?) {
    // The accent comes from the debuff flag, not the chip tint. Callers pass true for red groups
    // so the two match.
    val accent = if (debuff) RED else GREEN
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(accent.copy(alpha = 0.06f))
            .border(0.75.dp, accent.copy(alpha = 0.22f), RoundedCornerShape(10.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(text = e.icon ?: "◆", fontSize = 15.sp)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text = e.label ?: "",
                color = accent,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The description is stripped of HTML and its signed numbers are tinted with the
            // accent.
            e.desc?.takeIf { it.isNotEmpty() }?.let { d ->
                Text(
                    text = ampAnnotated(stripHtml(d), accent),
                    color = LD.ink,
                    fontSize = 11.5.sp,
                    lineHeight = 17.sp,
                )
            }
            // The footer is the expiry or refresh text built in SeasonSection. A null value shows
            // nothing.
            extra?.let {
                Text(text = it, color = accent.copy(alpha = 0.9f), fontSize = 10.sp)
            }
        }
    }
}

// ---------------------------------------------------------------- Domain deck

internal fun dScore(key: String, stats: CardStats?, bonus: SeasonBonus?): Double {
    // Adds the season delta to the base stat and clamps the result to 0..100. Base 92 with +15
    // gives 100. Missing stats count as 0, so a delta of -5 alone gives 0.
    return ((stats?.baseOf(key) ?: 0.0) + (bonus?.delta(key) ?: 0.0)).coerceIn(0.0, 100.0)
}

/** Level-based palette; debuffs use their own palette regardless of level. */
private fun rarityOf(rarity: String?, polarity: String?, en: Boolean): CardRarity {
    // Debuff polarity overrides any level and always yields the curse palette.
    if (polarity == "debuff") {
        return CardRarity(
            Color(0xFFBC4A38), RED, Color(0xFFC0392B),
            if (en) "Curse" else "诅咒",
        )
    }
    // Only the first character of the upper-cased level matters, and null counts as "B". "S+" and
    // "s" are both Legendary, "C" or an empty string is Common.
    return when ((rarity ?: "B").uppercase().firstOrNull()) {
        'S' -> CardRarity(
            Color(0xFFB8902E), LD.legendaryGold, Color(0xFFD4A93A),
            if (en) "Legendary" else "传说",
        )
        'A' -> CardRarity(
            Color(0xFF5E7E6A), LD.bronzeEpic, Color(0xFF7FA389),
            if (en) "Epic" else "史诗",
        )
        'B' -> CardRarity(
            Color(0xFF4A78B5), Color(0xFF3A5F92), Color(0xFF5C93D1),
            if (en) "Rare" else "稀有",
        )
        else -> CardRarity(
            Color(0xFF9A8C73), Color(0xFF7A6F5C), Color(0xFFB3A693),
            if (en) "Common" else "普通",
        )
    }
}

/**
 * Debuffs show only the rarity word. Other cards show the upper-cased level, or "B" when there is
 * none: "s+" gives "S+ · Legendary" in English and "S+级 · 传说" in Chinese.
 */
private fun badgeText(rarity: String?, polarity: String?, r: CardRarity, en: Boolean): String =
    if (polarity == "debuff") r.badge
    else if (en) "${(rarity ?: "B").uppercase()} · ${r.badge}"
    else "${(rarity ?: "B").uppercase()}级 · ${r.badge}"

/** Picks the card with the highest level tier; within a tier, talents win. */
private fun featured(cards: List<DomainCard>): DomainCard? {
    // Score = tier × 2 + 1 for a talent. An S skill (8) therefore beats an A talent (7), and a
    // talent only wins ties within its own tier. Unknown levels score 0. Equal scores keep the
    // first card; an empty list gives null.
    val tier = mapOf("S+" to 5, "S" to 4, "A" to 3, "B" to 2, "C" to 1)
    return cards.maxByOrNull {
        (tier[it.level?.uppercase()] ?: 0) * 2 + (if (it.kind == "talent") 1 else 0)
    }
}

@Composable
fun DomainsSection(
    domains: Domains,
    stats: CardStats?,
    bonus: SeasonBonus?,
    map: Map<String, String> = emptyMap()
) {
    // Pairs of domain key and block, rendered in the order returned.
    val ordered = domains.getOrdered()
    // No domains means no section, not even the kicker.
    if (ordered.isEmpty()) return
    val en = L.en
    // Starts on the domain with the highest clamped score; ties go to the earliest. The fallback
    // applies only when the list is empty, which the guard above already excludes.
    val defaultKey = ordered.maxByOrNull { dScore(it.first, stats, bonus) }?.first ?: ordered.first().first
    // Remembered without keys. If new data drops the selected key, the block lookup after the
    // strip returns from the whole function, so only the strip is shown.
    var selected by remember { mutableStateOf(defaultKey) }
    var fullId by remember { mutableStateOf<String?>(null) } // id of the chip card shown in full
    // Whether the debuff cards of the selected domain are listed.
    var darkOpen by remember { mutableStateOf(false) }
    val haptic = LocalHapticFeedback.current

    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SectionKicker(if (en) "YOUR DECK" else "命格牌库 · 五域")

        // ── ① Domain strip ──
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // One equal-width cell per domain, showing icon, name and score. The selected cell is
            // filled with the domain colour.
            ordered.forEach { (key, block) ->
                val isOn = key == selected
                // The deep colour is preferred over the plain colour. Unparseable or missing
                // values fall back to cinnabar.
                val c = hexToColor(block.deep ?: block.color) ?: LD.cinnabar
                val shape = RoundedCornerShape(11.dp)
                Column(
                    Modifier
                        .weight(1f)
                        .clip(shape)
                        .background(if (isOn) c else Color.White.copy(alpha = .5f))
                        .border(if (isOn) 0.dp else 1.dp, if (isOn) Color.Transparent else LD.inkLine, shape)
                        .pressable {
                            // Haptics fire on every tap, even on the already selected domain.
                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            // Switching domains closes any flipped chip card and the dark side, so
                            // stale state from the previous domain is not carried over.
                            if (key != selected) { selected = key; fullId = null; darkOpen = false }
                        }
                        .padding(vertical = 7.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(block.icon ?: "◆", fontSize = 16.sp)
                    Text(
                        block.name ?: "", fontSize = 9.5.sp, fontWeight = FontWeight.Medium,
                        color = if (isOn) Color.White else LD.inkSoft
                    )
                    // The cell shows the clamped score plus the rounded delta, as formatted by
                    // scoreLabel.
                    Text(
                        scoreLabel(stats, bonus, key), fontSize = 10.sp, fontWeight = FontWeight.SemiBold,
                        color = if (isOn) Color.White else LD.inkSoft
                    )
                }
            }
        }

        // ── ② Selected domain, full: summary + condensed deck + one expanded card ──
        val block = ordered.firstOrNull { it.first == selected }?.second ?: return
        // Uses the same colour rule as the strip, so the header matches the selected cell.
        val c = hexToColor(block.deep ?: block.color) ?: LD.cinnabar
        val cards = block.cards ?: emptyList()
        // && binds tighter than ||: buff talents plus every skill, whatever its polarity. Talents
        // with any other polarity appear in neither list.
        val buffs = cards.filter { it.kind == "talent" && it.polarity == "buff" || it.kind == "skill" }
        val debuffs = cards.filter { it.polarity == "debuff" }                     // hidden by default
        // Drives both the empty note (0) and the short-deck note (1 or 2).
        val rendered = buffs.size + debuffs.size
        // The hero is picked from buffs only, never from debuffs.
        val heroCard = featured(buffs)            // big presence — one per domain
        // Removes the hero by id so it is not listed twice.
        val smallBuffs = buffs.filter { it.id != heroCard?.id }
        val sv = stats?.statOf(selected)
        // Rounded the same way as the strip and the season grid. It feeds the cycle figure in the
        // short-deck note.
        val seasonDelta = bonus?.delta(selected)?.roundToInt() ?: 0

        // ── Block summary (always shown) ──
        Column(Modifier.fillMaxWidth().animateContentSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // trim removes the stray space when the icon is missing.
                Text("${block.icon ?: ""} ${block.name ?: ""}".trim(), fontSize = 17.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif, color = c)
                if (!block.tag.isNullOrEmpty()) Text("· ${block.tag}", fontSize = 12.sp, color = LD.inkSoft)
                Spacer(Modifier.weight(1f))
                Text(scoreLabel(stats, bonus, selected), fontSize = 17.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif, color = c)
            }
            // The summary is stripped of HTML but not of markdown.
            block.summary?.takeIf { it.isNotEmpty() }?.let {
                Text(stripHtml(it), fontSize = 13.5.sp, lineHeight = 21.sp, color = LD.inkSoft)
            }

            // Counts come from the filtered lists, so talents of other polarities are not
            // included.
            if (rendered > 0) {
                // Mix line — what's in this domain's deck.
                Text(
                    "${if (en) "Talents" else "天赋"} ${buffs.count { it.kind == "talent" }} · " +
                        "${if (en) "Skills" else "技能"} ${buffs.count { it.kind == "skill" }} · " +
                        "${if (en) "Debuffs" else "减益"} ${debuffs.size}",
                    fontSize = 10.sp, color = LD.inkSoft.copy(alpha = .80f)
                )
            }

            // The empty note reports the raw base and potential, not the season-adjusted score
            // shown above.
            if (rendered == 0) {
                Text(
                    emptyNote(sv?.value, sv?.potential, en),
                    Modifier.fillMaxWidth().padding(vertical = 6.dp), fontSize = 12.sp, lineHeight = 18.sp, color = LD.inkSoft
                )
            } else {
                // ── Signature hero card — each domain's character piece, spans the full row ──
                heroCard?.let { hero ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                        // The gold label marks the hero, which is always drawn full-width and
                        // expanded.
                        Text(if (en) "★ SIGNATURE CARD" else "★ 本域主牌",
                            fontSize = 10.5.sp, fontWeight = FontWeight.Bold, letterSpacing = if (en) 1.2.sp else 2.sp,
                            color = LD.legendaryGold)
                        Box(Modifier.weight(1f).height(.75.dp).background(LD.legendaryGold.copy(alpha = .4f)))
                    }
                    // Passes the mechanics index along and keeps the default order 0, so the hero
                    // animates in without delay.
                    FullCard(hero, map)
                }

                // ── Other cards → tag chips; tap to flip (one at a time) ──
                if (smallBuffs.isNotEmpty()) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                        // The count excludes the hero.
                        Text(if (en) "Deck · ${smallBuffs.size} more" else "牌库 · 其余 ${smallBuffs.size} 张",
                            fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = c)
                        Text(if (en) "tap to reveal" else "点签 · 翻牌细看", fontSize = 10.sp, color = LD.inkMute)
                        Box(Modifier.weight(1f).height(.5.dp).background(LD.inkLine.copy(alpha = .5f)))
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(7.dp), horizontalAlignment = Alignment.Start) {
                        // Lays the other cards out two per row.
                        smallBuffs.chunked(2).forEach { rowCards ->
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                                rowCards.forEach { card ->
                                    Box(Modifier.weight(1f)) {
                                        val opened = fullId == card.id
                                        // Only one chip card can be flipped at a time. Tapping the
                                        // open one closes it.
                                        ChipCard(card, opened) {
                                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                            fullId = if (fullId == card.id) null else card.id
                                        }
                                    }
                                }
                                // A spacer of equal weight keeps a lone last card half-width
                                // instead of stretching it.
                                if (rowCards.size == 1) Spacer(Modifier.weight(1f))
                            }
                        }
                    }
                    // The flipped card is drawn full below the grid, not in place. After a domain
                    // switch fullId is null, so nothing shows.
                    smallBuffs.firstOrNull { it.id == fullId }?.let { FullCard(it, map) }
                }

                // ── Debuffs — hidden by default, behind a collapsible row ──
                if (debuffs.isNotEmpty()) {
                    // The whole row is the tap target for the dark side; the chevron only shows
                    // its state.
                    Row(
                        Modifier.fillMaxWidth()
                            .pressable {
                                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                darkOpen = !darkOpen
                            }
                            .padding(top = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(7.dp)
                    ) {
                        Text(
                            if (en) "🌑 Dark side · ${debuffs.size}" else "🌑 暗面 · ${debuffs.size} 张 · 需留意",
                            fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold,
                            color = LD.cinnabar.copy(alpha = .85f)
                        )
                        Box(Modifier.weight(1f).height(.5.dp).background(LD.cinnabar.copy(alpha = .25f)))
                        Chevron(darkOpen, LD.cinnabar.copy(alpha = .7f), iconSize = 10.dp)
                    }
                    // Each debuff gets its index as order, so the cards animate in one after
                    // another.
                    if (darkOpen) debuffs.forEachIndexed { i, card -> FullCard(card, map, i) }
                }

                // ── Note for a short deck ──
                if (rendered <= 2) {
                    // Shown for one or two rendered cards, beside the cards themselves.
                    Text(
                        scarceNote(sv?.value, sv?.potential, seasonDelta, en),
                        Modifier.fillMaxWidth().padding(top = 4.dp), fontSize = 11.sp, lineHeight = 16.sp, color = LD.inkSoft
                    )
                }
            }
        }
    }
}

/**
 * Plain reads and writes of MutableState values, used by the two tap handlers below.
 */
private fun readDomainsText(state: MutableState<String>): String = state.value

private fun readDomainsTextId(state: MutableState<String?>): String? = state.value

private fun readDomainsFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeDomainsFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setDomainsState(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setDomainsPick(state: MutableState<String?>, value: String?) {
    state.value = value
}

/**
 * The base already includes the delta, which is shown again separately. Stat 34 with delta 19.4
 * gives "53 +19". Because the base is clamped, 95 with +10 gives "100 +10".
 */
private fun scoreLabel(stats: CardStats?, bonus: SeasonBonus?, key: String): String {
    val base = dScore(key, stats, bonus).roundToInt()
    val delta = (bonus?.delta(key) ?: 0.0).roundToInt()
    if (delta == 0) return base.toString()
    // Spaced out: "53 +19" — and a negative delta carries its own minus sign ("53 -19").
    return if (delta > 0) "$base +$delta" else "$base $delta"
}

/**
 * Order: haptic pulse, text back to initialText, selection cleared, picking flag off.
 */
private fun domainsClearTapped(
    hapticFeedback: HapticFeedback,
    initialText: String,
    textState: MutableState<String>,
    selectedIdState: MutableState<String?>,
    pickingState: MutableState<Boolean>,
) {
    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    setDomainsState(textState, initialText)
    setDomainsPick(selectedIdState, null)
    writeDomainsFlag(pickingState, false)
}

/**
 * Same toggle as the chip cards: tapping the selected id clears it, and tapping another id selects
 * that one.
 */
private fun domainsCardTapped(
    hapticFeedback: HapticFeedback,
    domainCard: DomainCard,
    selectedIdState: MutableState<String?>,
) {
    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    val current = readDomainsTextId(selectedIdState)
    setDomainsPick(selectedIdState, if (current == domainCard.id) null else domainCard.id)
}

/**
 * Base and potential are truncated by toInt, not rounded, so 67.9 shows as 67. A null value omits
 * its clause.
 */
private fun emptyNote(base: Double?, potential: Double?, en: Boolean): String {
    var note = if (en) "No standout cards in this area" else "本域暂无强项卡"
    if (base != null) note += if (en) " · base ${base.toInt()}" else " · 先天底分 ${base.toInt()}"
    if (potential != null) note += if (en) " · up to ${potential.toInt()}" else " · 潜力可至 ${potential.toInt()}"
    note += if (en) " · luck cycles can lift it" else " · 可借大运补强"
    return note
}

/**
 * Clauses are appended only when their values exist, and a zero bonus adds nothing. Base 58.4,
 * potential 80 and bonus -3 give "… — base 58, up to 80, this cycle -3. This area…".
 */
private fun scarceNote(base: Double?, potential: Double?, dayunBonus: Int, en: Boolean): String {
    if (en) {
        var note = "Note: few strong cards here doesn’t mean weak luck — " +
            (base?.let { "base ${it.toInt()}" } ?: "")
        potential?.let { note += ", up to ${it.toInt()}" }
        if (dayunBonus != 0) note += ", this cycle ${if (dayunBonus > 0) "+$dayunBonus" else "$dayunBonus"}"
        note += ". This area swings more with your luck cycles and monthly flow."
        return note
    }
    // The same structure as the English branch, with Chinese punctuation and wording.
    var note = "域札记:本域命格强牌偏少,不等于运弱——" +
        (base?.let { "先天底分 ${it.toInt()}" } ?: "")
    potential?.let { note += ",潜力可至 ${it.toInt()}" }
    if (dayunBonus != 0) {
        note += ",本赛季大运${if (dayunBonus > 0) "+$dayunBonus" else "$dayunBonus"}"
    }
    note += "。本域起伏更多由赛季大运与流月牵引,以上方分值与综述为准。"
    return note
}

@Composable
private fun FullCard(card: DomainCard, index: Map<String, String> = emptyMap(), order: Int = 0) {
    // Draws a full card: a header row with icon, name and badge, then the note text, then the
    // mechanics box.
    val en = L.en
    val rarity = rarityOf(card.level, card.polarity, en)
    // Dealing the cards: they appear one after another (delayed by `order`), fading in, sliding
    // down from above and straightening out of a slight tilt. `dealt` starts it on appearance.
    var dealt by remember(card.id) { mutableStateOf(false) }
    // The delay is capped at order 8, which is 560 ms. The fourth debuff (order 3) starts after
    // 210 ms.
    val dealProg = animateFloatAsState(
        targetValue = if (dealt) 1f else 0f,
        animationSpec = tween(
            durationMillis = 420,
            delayMillis = (order.coerceAtMost(8)) * 70,
            easing = FastOutSlowInEasing
        ),
        label = "deal",
    )
    // Flips the flag after the first frame so the animation runs from 0 to 1 instead of starting
    // already done.
    LaunchedEffect(card.id) { dealt = true }
    Column(modifier = Modifier
        .fillMaxWidth()
        .graphicsLayer {
            // The offset, tilt and shrink fade out as dealProg grows.
            val p = dealProg.value
            // At p = 0 the card is invisible, 16 dp lower (16 × density pixels), tilted -1.4° and
            // scaled to 98%. At p = 1 every transform is identity.
            alpha = p
            translationY = (1f - p) * 16f * density
            rotationZ = (1f - p) * -1.4f
            val s = 0.98f + 0.02f * p
            scaleX = s
            scaleY = s
        }
        .clip(RoundedCornerShape(12.dp))
        .background(LD.paperHi)
        .border(1.dp, rarity.border.copy(alpha = 0.55f), RoundedCornerShape(12.dp))
        .padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(7.dp)) {
            Text(card.icon ?: "◆", fontSize = 16.sp)
            // English prefers nameEn, then name; Chinese uses name. Both fall back to a dash.
            Text(
                (if (en) card.nameEn else null) ?: card.name ?: "—", modifier = Modifier.weight(1f),
                color = rarity.name, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif,
            )
            // The badge combines level and rarity word, or shows only the curse word for debuffs.
            LevelBadge(badgeText(card.level, card.polarity, rarity, en), rarity)
        }
        // The description text first, the mechanics below it.
        val desc = stripHtml(card.desc)
        // The lookup uses card.name even when the English name is shown, because the index is
        // keyed by name.
        val (mechs, noteRaw) = cardMechanics(card.name, desc, index)
        // The note is skipped when every description line went to the mechanics box.
        if (noteRaw.isNotEmpty()) Text(
            noteRaw, color = LD.inkSoft, fontSize = 13.sp, lineHeight = 20.sp,
        )
        // A debuff card turns the box red and its header into "Reductions".
        AmpBox(mechs, negative = card.polarity == "debuff")
    }
}

@Composable
private fun ChipCard(card: DomainCard, selected: Boolean, onClick: () -> Unit) {
    val en = L.en
    // Uses the same palette as FullCard, so a chip and its flipped full card share border and glow
    // colours.
    val r = rarityOf(card.level, card.polarity, en)
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) r.glow.copy(0.10f) else LD.paperHi)
            .border(
                if (selected) 1.2.dp else 0.75.dp,
                if (selected) r.border.copy(0.7f) else LD.inkLine,
                RoundedCornerShape(10.dp)
            )
            .pressable(onClick)
            .padding(horizontal = 9.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(7.dp)
    ) {
        Text(card.icon ?: "◆", fontSize = 14.sp)
        Text(
            if (en) card.nameEn ?: card.name ?: "—" else card.name ?: "—",
            color = LD.ink, fontSize = 12.sp, fontWeight = FontWeight.Medium,
            modifier = Modifier.weight(1f), maxLines = 1
        )
        // The chip shows the raw level string, not badgeText, and no badge when the level is
        // missing or empty.
        card.level?.takeIf { it.isNotEmpty() }?.let { lv -> LevelBadge(lv, r) }
    }
}

@Composable
private fun LevelBadge(level: String, r: CardRarity) {
    // An empty level draws nothing.
    if (level.isEmpty()) return
    Text(
        level,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(r.glow.copy(0.16f))
            .border(0.5.dp, r.border.copy(0.45f), RoundedCornerShape(50))
            .padding(horizontal = 5.dp, vertical = 1.5.dp),
        color = r.name,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold
    )
}
