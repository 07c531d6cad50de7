/*
 * Turns the guide's report objects into Compose screens. CalendarSections, ProsperitySections,
 * LoveSections, DestinySections and HealthSections each take one report plus an accent colour and
 * stack one card per field, skipping a section when its data is null or, for lists, empty. Shared
 * helpers draw kickers, pills, tag lines, label/value rows and quotes, and longer text goes
 * through gStrip before display. DestinyFreeTeaser and LoveFreeTeaser show only that certain
 * fields exist, not what they hold. AnnualCurveChart animates wealth and career lines using the
 * xAt, yAt, linePath and trimmed helpers, and labels switch language on L.en.
 */
package live.lifedice.app.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.State
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.AnnualPoint
import live.lifedice.app.data.BodyShenSha
import live.lifedice.app.data.CalendarReport
import live.lifedice.app.data.DestinyReport
import live.lifedice.app.data.DestinySegment
import live.lifedice.app.data.HealthReport
import live.lifedice.app.data.L
import live.lifedice.app.data.LoveReport
import live.lifedice.app.data.MonthDimCell
import live.lifedice.app.data.MonthlyOutlook
import live.lifedice.app.data.ProsperityReport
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
    // The left rule's gradient runs from transparent to half-alpha tint, so it fades in toward the
    // label, and the right rule mirrors it. Both rules take weight 1, so the label stays centred
    // in a row capped at 280dp.
    Box(Modifier.weight(1f).height(0.75.dp).background(Brush.horizontalGradient(listOf(Color.Transparent, tint.copy(alpha = 0.5f)))))
    // English gets 1.2sp of letter spacing and the other language 3sp. Size and weight are the
    // same in both.
    Text(text, color = tint, fontSize = 10.5.sp, fontWeight = FontWeight.Medium, letterSpacing = if (L.en) 1.2.sp else 3.sp)
    Box(Modifier.weight(1f).height(0.75.dp).background(Brush.horizontalGradient(listOf(tint.copy(alpha = 0.5f), Color.Transparent))))
}

/**
 * Wraps each string in a rounded pill and moves pills onto a new line when the width runs out,
 * with 6dp gaps in both directions. RoundedCornerShape(50) is a percentage, so every pill has
 * fully round ends whatever its height. An empty list gives an empty FlowRow.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable fun FlowPills(items: List<String>, tint: Color) {
    FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // clip comes before background so the fill is rounded, and the border gets its own copy of
        // the shape because clipping draws no outline. The text uses the full tint, the fill 10
        // percent of it and the outline 30 percent.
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
 * Colour for a month tone: smooth and peak both use LD.jade, guard uses LD.gold and rough uses
 * LD.cinnabar. Null or any other value falls back to LD.inkMute. Keep this in step with
 * monthToneText so that every tone with words also gets a matching colour.
 */
private fun monthToneColor(tone: String?): Color = when (tone) {
    "smooth" -> LD.jade; "peak" -> LD.jade; "guard" -> LD.gold; "rough" -> LD.cinnabar; else -> LD.inkMute
}

/**
 * Shows the tone's words in a pill. When monthToneText returns an empty string, meaning the tone
 * is null or unrecognised, it shows the bare score instead, and a null score prints as 0. Both
 * branches take their colour from monthToneColor, so an unknown tone's score is drawn in
 * LD.inkMute.
 */
@Composable
private fun ToneBadge(tone: String?, score: Int?) {
    val comment = monthToneText(tone, L.en)
    if (comment.isEmpty()) { Text("${score ?: 0}", color = monthToneColor(tone), fontSize = 12.sp, fontWeight = FontWeight.SemiBold); return }
    // The pill uses a 10 percent fill and a 35 percent outline of one colour, a little stronger
    // than FlowPills, with 10sp text so it fits at the end of a month row.
    Text(comment, Modifier
        .clip(RoundedCornerShape(50))
        .background(monthToneColor(tone).copy(alpha = 0.1f))
        .border(0.6.dp, monthToneColor(tone).copy(alpha = 0.35f), RoundedCornerShape(50))
        .padding(horizontal = 7.dp, vertical = 2.5.dp),
        color = monthToneColor(tone), fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * Colour for a twelve-stage intensity: "high" gives LD.jadeInk, "low" gives LD.cinnabar, and null
 * or anything else gives LD.ink. ProsperitySections uses it for the current year number and for
 * each upcoming stage name.
 */
private fun twStageColor(intensity: String?): Color = when (intensity) {
    "high" -> LD.jadeInk
    "low" -> LD.cinnabar
    else -> LD.ink
}

/** Quote block. */
@Composable private fun QuoteBlock(src: String, tint: Color) {
    // The source goes through gStrip, so tags are gone and surrounding whitespace is trimmed. It
    // is then shown in serif on a 5 percent tint of the caller's colour.
    Text(gStrip(src), Modifier.fillMaxWidth().clip(RoundedCornerShape(13.dp))
        .background(tint.copy(alpha = 0.05f)).padding(14.dp), color = LD.ink, fontSize = 14.5.sp, fontFamily = serif, lineHeight = 24.sp)
}

/** HERO 段落：衬线体 + 墨色，放在墨色卡片里，去掉 **粗体** 标记。 */
@Composable
private fun HeroProse(text: String) {
    // gStrip runs first, then each **…** pair loses its markers: "A **bold** and **more**" becomes
    // "A bold and more". The lazy .+? keeps two bold runs separate instead of joining them across
    // the text in between. Because . does not match a newline, a pair split across lines keeps its
    // asterisks.
    Text(
        gStrip(text).replace("\\*\\*(.+?)\\*\\*".toRegex(), "$1"),
        color = LD.ink, fontSize = 15.sp, lineHeight = 26.sp, fontFamily = serif,
        modifier = Modifier
            .fillMaxWidth()
            .inkCard()
            .padding(15.dp),
    )
}

/** 标签行：左侧固定宽度的粗体标签，右侧以 · 连接的条目。 */
@Composable
private fun TagLine(bullet: String, items: List<String>, color: Color) {
    // Top alignment keeps the 30dp bullet level with the first line when the joined items wrap.
    // The items take the remaining width through weight.
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            bullet, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.width(30.dp),
        )
        // Items are joined with a middle dot, so ["travel", "study"] becomes "travel · study".
        // Unlike most text here, the items do not pass through gStrip.
        Text(
            items.joinToString(" · "), color = LD.inkSoft, fontSize = 12.5.sp, lineHeight = 18.sp,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Label/value rows for the info cards. Every label has a fixed 52dp width, so the values line up
 * in one column across rows, and a longer label wraps inside that width.
 */
@Composable
private fun InfoRows(rows: List<Pair<String, String?>>) {
    Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
        for ((label, value) in rows) {
            // Rows without a value are skipped.
            if (!value.isNullOrEmpty()) {
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        label, color = LD.inkMute, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.width(52.dp),
                    )
                    // The isNullOrEmpty check above smart-casts value to non-null. gStrip runs
                    // only after that check, so a value made up only of tags still produces a row
                    // with an empty value.
                    Text(
                        gStrip(value), color = LD.ink, fontSize = 13.sp, lineHeight = 20.sp,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

/**
 * A kicker title over InfoRows. If every row's value is null or empty, the card is still drawn
 * with only its title, because InfoRows then renders nothing.
 */
@Composable
private fun InfoCard(title: String, rows: List<Pair<String, String?>>, accent: Color) {
    Column(
        Modifier.fillMaxWidth().inkCard().padding(13.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        GKicker(title, accent)
        InfoRows(rows)
    }
}

/**
 * Calendar guide: an optional year quote, a hero card for the current month, then one collapsible
 * row per month. Only the expanded set is local state; everything else is read from report on each
 * composition.
 */
@Composable
fun CalendarSections(report: CalendarReport, accent: Color) {
    val en = L.en
    // Row ids of the months whose details are expanded
    var expanded by remember { mutableStateOf(emptySet<Int>()) }
    // The expanded set is remembered without a key on report. If a different report arrives while
    // this composable stays on screen, rows with the same ids stay open.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // The year tip appears only when non-empty, and QuoteBlock runs it through gStrip.
        report.yearTip?.takeIf { it.isNotEmpty() }?.let { QuoteBlock(it, accent) }
        // Only the first month with isCurrent == true becomes the hero, and a null flag counts as
        // false. That month is also listed again among the rows below.
        report.calendar?.firstOrNull { it.isCurrent == true }?.let { MonthHero(it, accent) }
        // The list, kicker included, appears only for a non-empty calendar. Rows keep the order
        // the report gives them.
        report.calendar?.takeIf { it.isNotEmpty() }?.let { cal ->
            Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                GKicker(if (en) "TWELVE MONTHS" else "\u9010\u6708\u8fd0\u52bf", accent)
                Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    cal.forEach { o ->
                        MonthRow(o, accent, expanded.contains(o.rowId)) {
                            // Toggling assigns a new set instead of changing the old one, which is
                            // how the mutableStateOf sees the change and recomposes. Months that
                            // share a rowId open and close together.
                            expanded = if (expanded.contains(o.rowId)) expanded - o.rowId else expanded + o.rowId
                        }
                    }
                }
            }
        }
    }
}

/**
 * Hero card for the current month. The month number falls back from displayMonth to month to 0.
 * Chinese adds a month suffix and English shows the bare number, so month 3 with no keyword reads
 * "3 · " in English.
 */
@Composable
private fun MonthHero(o: MonthlyOutlook, color: Color) {
    val en = L.en
    Column(
        Modifier.fillMaxWidth().inkCard(true).padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(if (en) "THIS MONTH" else "本月", modifier = Modifier
                .clip(RoundedCornerShape(50)).background(LD.cinnabar).padding(horizontal = 6.dp, vertical = 2.dp),
                color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            Text("${o.displayMonth ?: o.month ?: 0}${if (en) "" else "月"} · ${o.keyword ?: ""}",
                color = LD.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
            // The spacer takes all free width, which pushes the tone badge to the end of the row.
            Spacer(Modifier.weight(1f))
            ToneBadge(o.tone, o.score)
        }
        // The meta line is built only from the parts that exist. A dateRange D and a ganZhi G give
        // "D · G" in English, with a month suffix after G in Chinese, and a single part gets no
        // separator.
        if (o.dateRange != null || o.ganZhi != null) {
            Text(listOfNotNull(o.dateRange, o.ganZhi?.let { "$it${if (en) "" else "月"}" }).joinToString(" · "),
                color = LD.inkMute, fontSize = 10.5.sp)
        }
        // The hero always shows the full detail in the caller's colour. MonthRow checks locked
        // before doing the same.
        MonthDetail(o, color)
    }
}

/**
 * A small label with a 5dp square marker in front and a 1dp rule that fills the rest of the row
 * through weight.
 */
@Composable
private fun Eyebrow(text: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(start = 2.dp)) {
        Box(Modifier.size(5.dp).clip(RoundedCornerShape(1.dp)).background(LD.cinnabar))
        Text(text, color = LD.cinnabar, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.sp)
        Box(Modifier.weight(1f).height(1.dp).background(LD.inkLine))
    }
}

/** A life theme's one-line sense. */
private class ThemeSense(val sense: String?)

/** Sense lines of the life themes; the app ships none, so ThemeCard keeps its own descriptions. */
private fun L.themesOrFallback(theme: String): Map<String, ThemeSense>? = null

/**
 * Tile for one life theme: a 22dp swatch built from the Long colour value, a one-character glyph
 * in Chinese (none in English) and a one-line sense. Any theme other than the three matched
 * strings gets the wealth glyph and description. Since themesOrFallback returns null, the built-in
 * descriptions are what shows, cut to one line with an ellipsis.
 */
@Composable
private fun ThemeCard(t: String, color: Long, modifier: Modifier) {
    Column(modifier.clip(RoundedCornerShape(13.dp)).background(LD.paperHi).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(22.dp).clip(RoundedCornerShape(6.dp)).background(Color(color)), contentAlignment = Alignment.Center) {
            Text(if (L.en) "" else when (t) { "事业" -> "业"; "感情" -> "情"; "健康" -> "健"; else -> "财" },
                color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
        // The theme's own sense text when present, otherwise a generic description.
        Text(L.themesOrFallback(t)?.get(t)?.sense ?: when (t) {
            "事业" -> if (L.en) "Success, climb & prestige" else "成败·出路·名望"
            "感情" -> if (L.en) "Partner bond & spousal palace" else "夫妻·缘分·情分"
            "健康" -> if (L.en) "Vitality, rhythm & recovery" else "元气·节奏·恢复"
            else -> if (L.en) "Wealth, harvest & valuables" else "求财·藏运·产业"
        }, color = LD.inkSoft, fontSize = 9.5.sp, textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

// Month detail of the guide: summary, tip, tags, lucky line, dimensions,
// and the month's verse with its title and afterword.
@Composable
private fun MonthDetail(o: MonthlyOutlook, tipColor: Color) {
    val en = L.en
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(9.dp)) {
        // summary only has to be non-null, so an empty string still adds a line and its spacing.
        // The tip, suitable and avoid entries below need non-empty values.
        o.summary?.let {
            Text(gStrip(it), color = LD.inkSoft, fontSize = 13.5.sp, lineHeight = 21.sp)
        }
        o.tip?.takeIf { it.isNotEmpty() }?.let {
            // The tip is shown as given, without gStrip, behind an arrow and in the caller's
            // colour.
            Text("→ $it", color = tipColor, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        }
        // The Do and Mind lines go through TagLine, which joins each list with middle dots.
        o.suitable?.takeIf { it.isNotEmpty() }?.let { TagLine(if (en) "Do" else "宜", it, LD.jadeInk) }
        o.avoid?.takeIf { it.isNotEmpty() }?.let { TagLine(if (en) "Mind" else "慎", it, LD.cinnabar) }
        // The colour, direction and days are joined with middle dots, and the days with a slash.
        // Colour "red", direction "East" and days [3, 12] give "Lucky · red · East · 3/12", and
        // Chinese adds a day suffix after the last number. A null colour leaves an empty slot:
        // "Lucky ·  · East".
        o.lucky?.let { luck ->
            val dir = if (luck.direction != null) " · " + luck.direction else ""
            val days = if (luck.days != null) " · " + luck.days.joinToString("/") + (if (en) "" else "日") else ""
            Text((if (en) "Lucky" else "好运") + " · " + (luck.color ?: "") + dir + days,
                color = LD.inkMute, fontSize = 12.sp)
        }
        // The five-dimension block sits between the lucky line and the verse, and draws nothing
        // when dimensions is null.
        DimsBlock(o, tipColor)
        o.poem?.let { p ->
            val lines = p.lines ?: emptyList()
            // A verse needs at least two lines to appear. With fewer, its title and afterword are
            // dropped as well.
            if (lines.size >= 2) {
                Column(Modifier.fillMaxWidth().padding(top = 4.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    p.title?.takeIf { it.isNotEmpty() }?.let {
                        Text("◈ $it ◈", color = LD.inkMute, fontSize = 10.sp, modifier = Modifier.padding(bottom = 2.dp))
                    }
                    // Verse lines are shown as given, one Text each, centred by the column. Only
                    // the afterword goes through gStrip.
                    lines.forEach { l ->
                        Text(l, color = LD.inkSoft, fontSize = 13.5.sp, fontFamily = serif)
                    }
                    p.afterword?.takeIf { it.isNotEmpty() }?.let {
                        Text("—— ${gStrip(it)}", color = LD.inkMute, fontSize = 11.5.sp, textAlign = TextAlign.Center,
                            lineHeight = 16.sp, modifier = Modifier.padding(top = 3.dp))
                    }
                }
            }
        }
    }
}

/** 五维深析 —— 标题下显示 "all|" overlay；爱情 / 身体两行的 overlay 用朱色。无 dims 则不渲染。en 标签英文。 */
@Composable
private fun DimsBlock(o: MonthlyOutlook, accent: Color) {
    val en = L.en
    val d = o.dimensions ?: return
    // Overlays are flat strings of the form key|text. A missing list acts like an empty one, so
    // every row shows only its theme and advice.
    val ov = o.dimOverlays ?: emptyList()
    // Only the first entry with the all| prefix counts. drop(4) removes exactly that prefix, so
    // "all|Stay patient" yields "Stay patient", and any later all| entries are ignored.
    val allOv = ov.firstOrNull { it.startsWith("all|") }?.drop(4)
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
        .background(accent.copy(alpha = 0.05f)).padding(11.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(if (en) "❖ FIVE DIMENSIONS" else "❖ 五维深析", color = accent, fontSize = 10.5.sp, fontWeight = FontWeight.Bold,
            letterSpacing = if (en) 1.2.sp else 2.sp)
        if (!allOv.isNullOrEmpty()) Text(gStrip(allOv), color = LD.inkMute, fontSize = 11.5.sp, lineHeight = 16.sp)
        // The rows always come in this order: career, wealth, social, love, body. Each key must
        // match the overlay prefix that DimRow looks for, and only love and body get highlight.
        DimRow(if (en) "Career · work" else "事业 · 工作", "career", d.career, ov, false)
        DimRow(if (en) "Money · spending" else "财运 · 消费", "wealth", d.wealth, ov, false)
        DimRow(if (en) "People · social" else "人际 · 社交", "social", d.social, ov, false)
        DimRow(if (en) "Love · romance" else "情感 · 桃花", "love", d.love, ov, highlight = true)
        DimRow(if (en) "Body · rest" else "身体 · 作息", "body", d.body, ov, highlight = true)
    }
}

@Composable
private fun DimRow(label: String, key: String, cell: MonthDimCell?, ov: List<String>, highlight: Boolean) {
    // A null cell, or a cell with neither theme nor advice, renders nothing, so an overlay for
    // that key is not shown either.
    cell ?: return
    if (cell.theme == null && cell.advice == null) return
    // The lookup appends a bar to the key and drops key.length + 1 characters. For "love" it
    // matches "love|" and turns "love|Call first" into "Call first". Because the bar is part of
    // the match, "career|" entries are never taken for another key.
    val s = ov.firstOrNull { it.startsWith("$key|") }?.drop(key.length + 1)
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
            Text(label, color = LD.inkMute, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            // The theme is added after a dot only when non-empty. Bottom alignment lines up the
            // label and the theme along their lower edges.
            if (!cell.theme.isNullOrEmpty()) {
                Text("· ${cell.theme}", color = LD.ink, fontSize = 11.sp, fontWeight = FontWeight.Medium)
            }
        }
        if (!cell.advice.isNullOrEmpty()) {
            Text(gStrip(cell.advice), color = LD.inkSoft, fontSize = 12.sp, lineHeight = 17.sp)
        }
        if (!s.isNullOrEmpty()) {
            // Highlighted rows show the overlay in LD.cinnabar and the others in LD.inkMute.
            // Overlay text goes through gStrip like the advice.
            Text(gStrip(s), color = if (highlight) LD.cinnabar else LD.inkMute,
                fontSize = 11.5.sp, lineHeight = 16.sp)
        }
    }
}

/**
 * One collapsible month row. The header is always shown. The parent owns the expanded flag and
 * flips it in onClick, so this composable keeps no state of its own.
 */
@Composable
private fun MonthRow(
    outlook: MonthlyOutlook,
    color: Color,
    expanded: Boolean,
    onClick: () -> Unit,
) {
    val tone = outlook.tone
    // animateContentSize comes last, after clip, background and border, so the rounded card grows
    // and shrinks smoothly when the detail appears or goes. The current month gets an 8 percent
    // tint of the colour instead of LD.paperHi.
    Column(
        modifier =
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(
                    if (outlook.isCurrent == true) color.copy(alpha = 0.08f) else LD.paperHi,
                )
                .border(0.6.dp, LD.inkLine, RoundedCornerShape(10.dp))
                .animateContentSize(),
    ) {
        // pressable comes before padding, so the area handed onClick covers the whole header,
        // padding included.
        Row(
            modifier = Modifier.fillMaxWidth().pressable(onClick).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Same fallback as the hero: displayMonth, then month, then 0. The 34dp width keeps
            // the keywords aligned down the list.
            val m = outlook.displayMonth ?: outlook.month ?: 0
            Text(
                text = if (L.en) "$m" else "${m}月",
                modifier = Modifier.width(34.dp),
                color = LD.ink,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
            // The dot is coloured by tone, so a tone with no words still shows as an LD.inkMute
            // dot.
            Box(Modifier.size(7.dp).clip(CircleShape).background(monthToneColor(tone)))
            Text(text = outlook.keyword ?: "", color = LD.inkSoft, fontSize = 12.sp)
            outlook.dateRange?.let {
                Text(
                    text = it,
                    color = LD.inkMute,
                    fontSize = 9.5.sp,
                )
            }
            Spacer(Modifier.weight(1f))
            ToneBadge(tone, outlook.score)
            // The indicator glyph switches with the expanded flag.
            Text(text = if (expanded) "\u2303" else "\u2304", color = LD.inkMute, fontSize = 10.sp)
        }
        if (expanded) {
            // Only locked == true hides the detail; null or false shows it. A locked month still
            // expands, but into the unlock message instead of MonthDetail.
            if (outlook.locked == true) {
                Text(
                    text = if (L.en) "\uD83D\uDD12 Unlock to read this month's full reading." else "\uD83D\uDD12 会员解锁后可读这个月的详批",
                    modifier = Modifier.padding(horizontal = 12.dp).padding(bottom = 12.dp),
                    color = LD.inkMute,
                    fontSize = 12.sp,
                )
            } else {
                // The 12dp side padding matches the header, so the detail lines up with the month
                // label.
                Box(Modifier.padding(horizontal = 12.dp).padding(top = 2.dp, bottom = 12.dp)) {
                    MonthDetail(outlook, color)
                }
            }
        }
    }
}

// Prosperity report: core story, career archetype, wealth, career, golden years,
// annual curve, twelve stages and five-year plan.
@Suppress("FunctionName")
@Composable
fun ProsperitySections(r: ProsperityReport, accent: Color) {
    val en = L.en

    // Each block below is independent and appears only when its field is present (and, for lists,
    // non-empty). The order here is the order on screen.
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // ===== 一句话画像 =====
        r.coreStory?.takeIf { it.isNotEmpty() }?.let { HeroProse(it) }

        // ===== 命格定位 =====
        r.careerArchetype?.takeIf { it.primary != null }?.let { ca ->
            Column(modifier = Modifier.fillMaxWidth().inkCard().padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(7.dp)) {
                // The kicker takes the caller's accent colour, so each report can tint its
                // headings.
                GKicker(if (en) "ARCHETYPE" else "命格定位", accent)
                // The primary name is shown large in the accent colour. A secondary is added as "+
                // name" only when non-empty. The block runs only when primary is non-null, so the
                // "" fallback is never reached.
                Row(verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                    Text(ca.primary ?: "", color = accent, fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold, fontFamily = serif)
                    ca.secondary?.takeIf { it.isNotEmpty() }?.let { s ->
                        Text("+ $s", color = LD.inkMute, fontSize = 12.sp,
                            fontWeight = FontWeight.Medium)
                    }
                }
                // Reasoning and work style go through gStrip. Fit and avoid jobs become pill
                // groups in LD.jadeInk and LD.cinnabar, and each heading appears only together
                // with its pills.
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
                GKicker(if (en) "Wealth" else "财", accent)
                // InfoRows drops any pair whose value is null or empty, so a wealth block with
                // only a style shows one row. The English and Chinese lists name the same five
                // fields in the same order.
                InfoRows(
                    if (en) listOf("Style" to wb.style, "Path" to wb.desc, "Strategy" to wb.strategy, "Trap" to wb.trap, "Styling" to wb.luckyAdvice)
                    else listOf("风格" to wb.style, "求财" to wb.desc, "策略" to wb.strategy, "陷阱" to wb.trap, "开运穿搭" to wb.luckyAdvice)
                )
                wb.industries?.takeIf { it.isNotEmpty() }?.let {
                    Text(if (en) "⚜ Your leveling-up map" else "⚜ 推荐练级地图", color = accent, fontSize = 11.5.sp,
                        fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 2.dp))
                    // Only the first four industries become pills; the rest are not shown.
                    FlowPills(it.take(4), accent)
                }
            }
        }

        // ===== 事业 =====
        r.career?.let { cb ->
            InfoCard(if (en) "Career" else "事业",
                if (en) listOf("Direction" to cb.direction, "Style" to cb.desc, "Best age" to cb.bestAge, "Styling" to cb.luckyAdvice)
                else listOf("方向" to cb.direction, "风格" to cb.desc, "黄金期" to cb.bestAge, "开运穿搭" to cb.luckyAdvice),
                accent)
        }

        // ===== 黄金年份 =====
        r.goldenYears?.takeIf { it.isNotEmpty() }?.let { ys ->
            Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                GKicker(if (en) "GOLDEN YEARS" else "你的黄金年份", accent)
                Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    // age falls back to 0, which gives "0 · type". The year is drawn in
                    // LD.dimWealth only when type equals "财" exactly; every other type, null
                    // included, gets LD.cinnabar.
                    ys.forEach { g ->
                        val age = g.age ?: 0
                        Row(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                            .background(LD.paperHi)
                            .border(0.6.dp, LD.inkLine, RoundedCornerShape(10.dp))
                            .padding(horizontal = 11.dp, vertical = 7.dp),
                            horizontalArrangement = Arrangement.spacedBy(9.dp),
                            verticalAlignment = Alignment.Top) {
                            // Fixed widths of 46dp and 64dp keep the reasons aligned in one column
                            // down the list.
                            Text("${g.year ?: 0}", modifier = Modifier.width(46.dp),
                                color = if (g.type == "财") LD.dimWealth else LD.cinnabar,
                                fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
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
                // This section needs two or more curve points. AnnualCurveChart filters again and
                // draws nothing if fewer than two points keep a year and a score, which leaves
                // only this kicker and the legend.
                GKicker(if (en) "WEALTH · CAREER CURVE" else "财业曲线 · 未来十五年", accent)
                // The legend must describe what the chart draws: a gold wealth line, an ink career
                // line and a cinnabar dot for the current year.
                Text(if (en) "Gold = wealth · Ink = career · Cinnabar dot = this year"
                    else "金线 = 财运 · 墨线 = 事业 · 朱砂点 = 今年",
                    color = LD.inkMute, fontSize = 11.sp)
                AnnualCurveChart(pts)
            }
        }

        // ===== 十二运势流年 =====
        r.twelveStages?.let { ts ->
            val cy = ts.currentYear
            // Both the current-year entry and its stage must be present. Otherwise the whole
            // twelve-stage section, upcoming years included, is skipped.
            val stage = cy?.stage
            if (cy != null && stage != null) {
                Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                    GKicker(if (en) "YOUR STAGE THIS YEAR" else "你今年的运势阶段", accent)
                    // Current-year card: plain stage name large, classical name small,
                    // year tinted by the stage intensity.
                    Column(modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(accent.copy(alpha = 0.07f))
                        .border(0.75.dp, accent.copy(alpha = 0.25f), RoundedCornerShape(10.dp))
                        .padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Row(verticalAlignment = Alignment.Bottom,
                            horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                            // The year number takes twStageColor of the stage intensity, and a
                            // missing year prints 0.
                            Text("${cy.year ?: 0}", color = twStageColor(stage.intensity),
                                fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
                            // The main name prefers the plain name and falls back to the classical
                            // one.
                            Text(stage.plain ?: stage.stage ?: "", color = LD.ink, fontSize = 14.5.sp,
                                fontWeight = FontWeight.SemiBold, fontFamily = serif)
                            // Classical stage name, shown small beside the plain one.
                            if (stage.plain != null && stage.stage != null) {
                                // Shown only when both names exist, because otherwise the
                                // classical name is already the main text. English puts it in
                                // quotes, and Chinese wraps it in corner brackets after a label.
                                val q = stage.stage
                                Text(if (en) "“$q”" else "古称「${q}」",
                                    color = LD.inkMute, fontSize = 10.5.sp)
                            }
                            Spacer(Modifier.weight(1f))
                            Text(if (en) "NOW" else "当前", modifier = Modifier.clip(RoundedCornerShape(50))
                                .background(LD.cinnabar).padding(horizontal = 6.dp, vertical = 2.dp),
                                color = Color.White, fontSize = 9.sp,
                                fontWeight = FontWeight.Bold)
                        }
                        // The meaning goes through gStrip and sits below the name row.
                        stage.meaning?.let { Text(gStrip(it), color = LD.inkSoft, fontSize = 12.5.sp, lineHeight = 19.sp) }
                    }
                    // Upcoming years, one cell each
                    ts.upcoming?.takeIf { it.isNotEmpty() }?.let { ups ->
                        Row(modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(7.dp),
                            verticalAlignment = Alignment.Top) {
                            // All upcoming years share one Row with equal weights, so each cell
                            // gets the same share of the width however many entries there are.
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
                                    // Each cell shows the year, then the plain name (or the
                                    // classical one if plain is missing) coloured by intensity,
                                    // then the classical name again in small text. A stage with
                                    // only a classical name therefore shows it twice.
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
                GKicker(if (en) "FIVE-YEAR PLAN" else "未来五年", accent)
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each year card reads "year · headline", with 0 and an empty string for
                    // missing parts. An action line appears when action is non-null, and a warning
                    // line only when watchOut is non-empty.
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

/** 正缘:当前模式 + 正缘情况 + 配偶星 + 婚恋形态 + 正缘年份 + 桃花日 + 方位 + 认缘避坑 */
@Composable
fun LoveSections(r: LoveReport, c: Color) {
    val en = L.en
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // ── 当前模式 + 正缘情况评分 ──
        r.currentScore?.let { cs ->
            Column(Modifier.fillMaxWidth().inkCard(true).padding(15.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The score is shown as given at 34sp. The one-liner and each factor line go
                // through gStrip.
                cs.score?.let { Text("$it", fontSize = 34.sp, fontWeight = FontWeight.Bold, color = c, fontFamily = serif) }
                cs.oneLiner?.let { Text(gStrip(it), fontSize = 13.sp, color = LD.inkSoft, textAlign = TextAlign.Center) }
                // The breakdown appears only when factors is non-empty, with one line per factor
                // in list order.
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
                // Nine spouse fields in a fixed order. InfoRows hides any of them whose value is
                // null or empty.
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
                // A missing emoji or type leaves a blank around the single space, so a null emoji
                // gives " Type" with a leading space.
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
                // The peak-window banner sits inside the fate-years block, so it is not shown when
                // fateYears is null or empty, even if peakWindow is set.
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
                            // Year colour by tone: "good" gives LD.jadeInk, "warn" gives
                            // LD.cinnabar, and any other value or null gives LD.gold.
                            Text("${fy.year ?: 0}", fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif,
                                color = when (fy.tone) { "good" -> LD.jadeInk; "warn" -> LD.cinnabar; else -> LD.gold },
                                modifier = Modifier.width(46.dp))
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
                            // English prints M and the number, such as M5. Chinese prints the
                            // number with a month suffix.
                            Text(if (en) "M${pm.month ?: 0}" else "${pm.month ?: 0}月", fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif, color = c,
                                modifier = Modifier.width(40.dp))
                            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                                // Days become pills: [3, 17] gives "3" and "17" in English, each
                                // with a day suffix in Chinese. A null list gives no pills, but
                                // the month label stays.
                                FlowPills((pm.days ?: emptyList()).map { if (en) "$it" else "${it}日" }, LD.cinnabar)
                            }
                        }
                    }
                }
                // The explanation appears once, below all the months.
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
                // The identify and avoid lists use TagLine, and the best approach goes through
                // gStrip. The proverb is shown as given, centred, inside corner brackets.
                g.identify?.takeIf { it.isNotEmpty() }?.let { TagLine(if (en) "Right" else "对的人", it, LD.jadeInk) }
                g.avoid?.takeIf { it.isNotEmpty() }?.let { TagLine(if (en) "Avoid" else "避开", it, LD.cinnabar) }
                g.bestApproach?.takeIf { it.isNotEmpty() }?.let { Text("✦ " + gStrip(it), fontSize = 12.5.sp, color = LD.jadeInk, lineHeight = 18.sp) }
                g.proverb?.let { Text("「$it」", fontSize = 13.5.sp, fontFamily = serif, color = LD.inkSoft, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth()) }
            }
        }
    }
}

/**
 * Up to three side-by-side cells, then one explanation box for each meaning present.
 * HealthSections shows this card only when yangRenMeaning is non-null.
 */
@Composable
private fun BodyShenShaCard(sha: BodyShenSha) {
    val en = L.en
    Column(
        modifier = Modifier.fillMaxWidth().inkCard().padding(13.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        GKicker(
            if (en) "BODY ENERGY POINTS" else "\u4F60\u547D\u4E2D\u7684\u8EAB\u4F53\u80FD\u91CF\u4F4D",
            LD.cinnabar,
        )
        // 三格并排（羊刃/胎岁/七煞）
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Only yangRenInChart == true picks the inborn note; null or false picks the note
            // about activating in its year.
            BssCell(
                if (en) "\u2694 Edge" else "\u2694 \u950B\u8292\u4F4D",
                sha.yangRen,
                if (sha.yangRenInChart == true) {
                    if (en) "Inborn" else "\u547D\u4E2D\u672C\u5E26"
                } else {
                    if (en) "Activates in its year" else "\u6D41\u5E74\u5230\u65F6\u6FC0\u6D3B"
                },
                LD.cinnabar,
                Modifier.weight(1f),
            )
            // The second cell always appears and its note is fixed whatever the data. A null
            // taisuiZhi shows BssCell's placeholder.
            BssCell(
                if (en) "\uD83C\uDFEE Root" else "\uD83C\uDFEE \u672C\u547D\u4F4D",
                sha.taisuiZhi,
                if (en) "Steady in clash years" else "\u672C\u547D/\u5BF9\u51B2\u5E74\u8981\u7A33",
                LD.gold,
                Modifier.weight(1f),
            )
            // The third cell appears only for a non-empty qishaWuxing. Every cell has weight 1, so
            // two cells split the width in halves and three in thirds.
            sha.qishaWuxing?.takeIf { it.isNotEmpty() }?.let { wx ->
                BssCell(
                    if (en) "\uD83D\uDD25 Stress" else "\uD83D\uDD25 \u538B\u529B\u4F4D",
                    wx,
                    if (sha.qishaInChart == true) {
                        if (en) "Under strain" else "\u547D\u4E2D\u627F\u538B"
                    } else {
                        if (en) "Shows in strong years" else "\u9047\u65FA\u5E74\u624D\u663E"
                    },
                    LD.dimHealth,
                    Modifier.weight(1f),
                )
            }
        }
        // The meaning boxes follow the cells' order and colours. A meaning can show without its
        // cell, for example qishaMeaning with no qishaWuxing.
        sha.yangRenMeaning?.let { BssBox(it, LD.cinnabar) }
        sha.taisuiMeaning?.let { BssBox(it, LD.gold) }
        sha.qishaMeaning?.let { BssBox(it, LD.dimHealth) }
    }
}

/**
 * A uniform cell: the label in the colour, the value large in serif, and a small centred note. A
 * null value prints a placeholder glyph, so the cells keep similar heights.
 */
@Composable
private fun BssCell(label: String, value: String?, note: String, color: Color, modifier: Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(color.copy(alpha = 0.07f))
            .border(0.6.dp, color.copy(alpha = 0.3f), RoundedCornerShape(10.dp))
            .padding(horizontal = 4.dp, vertical = 9.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Text(text = label, color = color, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
        Text(
            text = value ?: "\u2014",
            color = LD.ink,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = serif,
        )
        Text(
            text = note,
            color = LD.inkMute,
            fontSize = 9.5.sp,
            textAlign = TextAlign.Center,
            lineHeight = 12.sp,
        )
    }
}

// Tinted box with a thin accent bar at the start and a short label.
@Composable
private fun BssBox(s: String, accent: Color) {
    // The Box places a fixed 40dp accent bar on the start edge, vertically centred behind the
    // text. Longer text makes the box taller, but the bar stays 40dp.
    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(9.dp)).background(accent.copy(0.06f))) {
        Box(
            Modifier.width(3.dp).height(40.dp).clip(RoundedCornerShape(2.dp))
                .background(accent.copy(0.8f)).align(Alignment.CenterStart).padding(vertical = 3.dp)
        )
        // The 12dp start padding clears the 3dp bar and leaves a gap. The text goes through
        // gStrip.
        Text(gStrip(s), Modifier.padding(start = 12.dp, top = 9.dp, end = 9.dp, bottom = 9.dp), color = LD.inkSoft, fontSize = 12.sp, lineHeight = 17.sp)
    }
}

// Renders the destiny report sections: pattern, decades, peak decades and milestones.
@Composable
fun DestinySections(r: DestinyReport, tint: Color) {
    val isEn = L.en
    // Sections come in this order: the pattern card, then the past, current and next decade cards
    // (each skipped when null), then peak decades, then milestones.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // 命格标签
        r.pattern?.let { pt ->
            Column(
                Modifier.fillMaxWidth().inkCard(true).padding(15.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(7.dp)
            ) {
                // The pattern card centres a large primary name. A null primary leaves an empty
                // 20sp line, because this block checks only that pattern is non-null.
                Text(pt.primary ?: "", fontFamily = serif, color = tint, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                pt.motto?.takeIf { it.isNotEmpty() }?.let {
                    Text("「$it」", fontFamily = serif, color = LD.inkSoft, fontSize = 14.sp)
                }
                pt.lifeScript?.let {
                    Text(gStrip(it), color = LD.ink, fontSize = 13.5.sp, lineHeight = 22.sp, modifier = Modifier.fillMaxWidth())
                }
                pt.strengths?.takeIf { it.isNotEmpty() }?.let {
                    // TagLine is wrapped in a full-width Box so it starts at the left edge instead
                    // of being centred by the card's column alignment.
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
                            // Age range from dayun: ageStart 30 and ageEnd 39 give "30–39" in
                            // English, plus an age suffix in Chinese. A missing dayun leaves the
                            // cell blank, and a missing bound prints 0.
                            Text(
                                item.dayun?.let { "${it.ageStart ?: 0}–${it.ageEnd ?: 0}${if (isEn) "" else "岁"}" } ?: "",
                                fontFamily = serif, color = tint, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.width(78.dp)
                            )
                            // English prefers labelEn and falls back to label. Chinese uses only
                            // label. A null result becomes empty.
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
                                // The year appears only when positive, so 0 or a negative year
                                // hides the number but keeps the age and title.
                                m.year?.takeIf { it > 0 }?.let {
                                    Text("$it", fontFamily = serif, color = tint, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
                                }
                                // A missing age prints 0 and a missing title leaves the text after
                                // the dot empty.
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

/** 大运段卡片 */
@Composable
private fun SegCard(label: String, segment: DestinySegment, elColor: Color) {
    val en = L.en
    // Script fields win over segment fields: theme and narrative come from the script when it has
    // them, otherwise from the segment.
    val script = segment.script
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        modifier = Modifier.fillMaxWidth().inkCard().padding(13.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The decade title is a pill with white text on the element colour passed in.
            Text(label,
                fontSize = 11.sp, fontWeight = FontWeight.Bold,
                color = Color.White,
                modifier = Modifier.clip(RoundedCornerShape(50))
                    .background(elColor)
                    .padding(horizontal = 7.dp, vertical = 2.dp))
            Text("${segment.ganZhi ?: ""} · ${segment.ageRange ?: ""}",
                fontSize = 12.sp, color = LD.inkMute)
        }
        // Example: script.theme "Rise" with segment.theme "Hold" shows "Rise"; with no script, or
        // a null script theme, "Hold" shows. A null result hides the line.
        val theme = script?.theme ?: segment.theme
        if (theme != null) Text(theme, fontSize = 14.5.sp,
            fontWeight = FontWeight.SemiBold, fontFamily = serif, color = LD.ink)
        val narrative = script?.narrative ?: segment.narrative
        if (narrative != null) Text(gStrip(narrative), fontSize = 13.sp,
            color = LD.inkSoft, lineHeight = 20.sp)

        // The do and avoid tag lines come only from the script, while the focus and caution boxes
        // come only from the segment.
        script?.threeDo?.takeIf { it.isNotEmpty() }?.let { TagLine(if (en) "Do" else "宜", it, LD.jadeInk) }
        script?.twoAvoid?.takeIf { it.isNotEmpty() }?.let { TagLine(if (en) "Avoid" else "忌", it, LD.cinnabar) }
        segment.focusItems?.takeIf { it.isNotEmpty() }?.let {
            SegItemBox(if (en) "❖ Focus on" else "❖ 重点做", it, LD.jadeInk, LD.jade)
        }
        segment.cautionItems?.takeIf { it.isNotEmpty() }?.let {
            SegItemBox(if (en) "⚠ Avoid" else "⚠ 避免", it, LD.cinnabar, LD.cinnabar)
        }
        // Highlight years and low years are single strings run through gStrip, shown on gold and
        // cinnabar strips. Each needs a non-empty value.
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

// Draws a boxed section with a bold heading and a list of bulleted lines.

@Composable
private fun SegItemBox(t: String, items: List<String>, ink: Color, accent: Color) {
    // The heading uses the ink colour over a 7 percent accent tint, and each item is its own
    // dot-prefixed line without gStrip. SegCard passes LD.jadeInk with LD.jade for focus and
    // LD.cinnabar for both colours in caution.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(9.dp))
            .background(accent.copy(alpha = 0.07f)).padding(9.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Text(t, color = ink, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        for (item in items) Text("· $item", color = LD.inkSoft, fontSize = 12.sp, lineHeight = 17.sp)
    }
}

/**
 * 收费墙前的免费预览:命格格局 + 最旺的几个十年,完整内容在金印之下。
 * inkCard 来自 AuthComponents.kt。
 */
@Composable
fun DestinyFreeTeaser(r: DestinyReport, accent: Color) {
    val en = L.en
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
                GKicker(if (en) "🎴 YOUR PATTERN · IDENTIFIED" else "🎴 你的本命格局已识别", accent)
                Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The primary name is shown in LD.legendaryGold; this block runs only for a
                    // non-empty primary. A secondary appears in a gold pill only when non-empty.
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
                // The motto is shown as given, centred, behind a dash, and only when non-empty.
                if (!pattern.motto.isNullOrEmpty()) {
                    Text("—— " + pattern.motto,
                         color = LD.inkSoft, fontSize = 13.5.sp, fontFamily = serif,
                         textAlign = TextAlign.Center, lineHeight = 19.sp)
                }
                // The sealed-content note is always shown inside the pattern card, whatever the
                // other fields hold.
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
                // n is the number of teaser entries, so the heading counts whatever the report
                // sends. Entries are ranked #1, #2 and so on by list order alone.
                val n = teasers.size
                GKicker(if (en) "🏆 THE $n STRONGEST DECADES OF YOUR LIFE"
                        else "🏆 你这辈子最旺的 $n 个十年", LD.legendaryGold)
                teasers.forEachIndexed { idx, dayun ->
                    Row(verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(9.dp)) {
                        Text("#${idx + 1}", color = LD.legendaryGold,
                             fontSize = 17.sp, fontWeight = FontWeight.Bold, fontFamily = serif)
                        Text(dayun.ageRange ?: "", color = LD.ink,
                             fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
                        // 等级 chip
                        if (!dayun.label.isNullOrEmpty()) {
                            // The level chip appears only for a non-empty label, in white on
                            // LD.cinnabar.
                            Text(dayun.label, color = Color.White,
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

// Love teaser card: its kicker, the spouse star type, the marriage type and the current score with its one-liner.
@Composable
fun LoveFreeTeaser(r: LoveReport, color: Color) {
    // Shows which love facts exist without their content. The spouse star and marriage type are
    // masked with three dots, and the score appears only as a coarse level word.
    val en = L.en
    Column(Modifier.fillMaxWidth().inkCard().padding(13.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        GKicker(if (en) "READ FROM YOUR CHART" else "已为你读出", color)
        // This row needs only a non-null starType, and the value itself is never drawn.
        if (r.spouseImage?.starType != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    color = LD.inkSoft,
                    fontSize = 12.5.sp,
                    text = if (en) "⚜ Your Spouse Star type — identified:" else "⚜ 你的配偶星类型已识别:"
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
        // The marriage type counts only when its type is non-empty. Only its emoji is shown,
        // before the dots.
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
            // The levels cold, hot, peak and warm map to four words. Any other level, or null,
            // gives null, and then the whole score block, one-liner included, is skipped.
            val s = when (currentScore.level) {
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
                        Text(
                            color = LD.legendaryGold,
                            fontSize = 12.5.sp,
                            fontWeight = FontWeight.Bold,
                            text = s
                        )
                    }
                    // The one-liner needs a length above zero and goes through gStrip.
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

// The annual curve chart: draws the wealth and career curves over the years,
// the dayun boundaries, the peaks and the current year.
@Composable
fun AnnualCurveChart(points: List<AnnualPoint>) {
    // Keeps only points with a year and at least one of wealth or career. All indices below refer
    // to this filtered list, so x positions are spaced evenly over usable points, not over
    // calendar years: 2024, 2026 and 2027 land at 0, w/2 and w.
    val usable = points.filter { it.year != null && (it.wealth != null || it.career != null) }
    // With fewer than two usable points nothing is drawn, year labels included.
    if (usable.size < 2) return

    // drawn starts false and the LaunchedEffect sets it true once, which moves progress from 0 to
    // 1 over 900ms. Neither is keyed on points, so the draw-in plays once each time this enters
    // composition, not again when points change.
    val drawn = remember { mutableStateOf(false) }
    val progress = animateFloatAsState(
        targetValue = if (drawn.value) 1f else 0f,
        animationSpec = tween(durationMillis = 900, easing = FastOutSlowInEasing),
        label = "curve",
    )
    LaunchedEffect(Unit) { drawn.value = true }
    // The current year is read from the device calendar once and remembered. It is matched against
    // point years exactly when placing the cinnabar dot.
    val currentYear = remember { java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Canvas(modifier = Modifier.fillMaxWidth().height(118.dp)) {
            val w = size.width
            val h = size.height

            // A dashed dayun boundary is drawn at index i when its dayunGanZhi is non-null and
            // differs from the previous point's. With A, A, B, B the only line is at index 2. A
            // null after A draws nothing, but A after a null does draw.
            for (i in 1 until usable.size) {
                val prev = usable[i - 1]
                val cur = usable[i]
                if (cur.dayunGanZhi != null && cur.dayunGanZhi != prev.dayunGanZhi) {
                    val x = xAt(usable, w, i)
                    // The stroke width and dash lengths are multiplied by density, so they stay a
                    // constant size across screens on a Canvas measured in pixels.
                    drawLine(
                        color = LD.inkLine,
                        start = Offset(x, 0f),
                        end = Offset(x, h),
                        strokeWidth = .7f * density,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(3f * density, 3f * density)),
                    )
                }
            }

            // Career is drawn before wealth, so the thicker gold wealth line paints over it where
            // they cross. Both paths are rebuilt on every draw and then trimmed to the current
            // progress.
            val careerPath = linePath(usable, w, h) { it.career }
            drawPath(
                path = trimmed(progress, careerPath),
                color = LD.ink.copy(alpha = .72f),
                style = Stroke(width = 1.4f * density, cap = StrokeCap.Round, join = StrokeJoin.Round),
            )

            val wealthPath = linePath(usable, w, h) { it.wealth }
            // The horizontal gradient spans the whole path, so the colour shifts with x, not with
            // the line's length.
            drawPath(
                path = trimmed(progress, wealthPath),
                brush = Brush.horizontalGradient(listOf(LD.goldLit, LD.gold, LD.goldDark)),
                style = Stroke(width = 2f * density, cap = StrokeCap.Round, join = StrokeJoin.Round),
            )

            // Peaks and the current-year dot wait until progress reaches 0.98, so they appear as
            // the lines finish rather than ahead of them.
            if (progress.value >= .98f) {
                usable.forEachIndexed { i, p ->
                    val wv = p.wealth
                    // A peak circle needs isPeak == true and a wealth value, and it sits on the
                    // wealth line.
                    if (p.isPeak == true && wv != null) {
                        val cx = xAt(usable, w, i)
                        val cy = yAt(h, wv)
                        drawCircle(
                            color = LD.gold,
                            radius = 3f * density,
                            center = Offset(cx, cy),
                            style = Stroke(width = 1.2f * density),
                        )
                    }
                }
                val currentIndex = usable.indexOfFirst { it.year == currentYear }
                if (currentIndex >= 0) {
                    // The dot sits on the wealth line, or on career when wealth is missing. If no
                    // usable point has the current year, there is no dot.
                    val yv = usable[currentIndex].wealth ?: usable[currentIndex].career
                    if (yv != null) {
                        val cx = xAt(usable, w, currentIndex)
                        val cy = yAt(h, yv)
                        drawCircle(color = LD.cinnabar, radius = 3.5f * density, center = Offset(cx, cy))
                    }
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Axis labels show the first, middle and last years. The middle is index size / 2: for
            // 5 points that is index 2, the true centre, but for 4 points index 2 lies right of
            // centre while its label is still placed midway by the equal spacers.
            Text(text = "${usable.first().year ?: 0}", color = LD.inkMute, fontSize = 10.sp)
            Spacer(Modifier.weight(1f))
            Text(text = "${usable[usable.size / 2].year ?: 0}", color = LD.inkMute, fontSize = 10.sp)
            Spacer(Modifier.weight(1f))
            Text(text = "${usable.last().year ?: 0}", color = LD.inkMute, fontSize = 10.sp)
        }
    }
}

// The annual curve's geometry: scores 0..100, high scores on top.
// A single point sits at x = 0, which avoids dividing by zero. With 5 points and w = 400, point 2
// lands at x = 200.
private fun xAt(list: List<AnnualPoint>, w: Float, i: Int): Float = if (list.size > 1) w * i / (list.size - 1) else 0f

/**
 * Clamps the score to 0..100 and flips it so 100 is the top. With h = 118, a score of 75 gives 118
 * × 0.25 = 29.5, and 130 counts as 100 and gives 0.
 */
private fun yAt(h: Float, score: Double): Float = h * (1f - (score.coerceIn(0.0, 100.0) / 100.0).toFloat())   // 高分在上

// 逐点连线，跳过没有分值的流年
private fun linePath(list: List<AnnualPoint>, w: Float, h: Float, valueOf: (AnnualPoint) -> Double?): Path {
    // The first point with a value starts the path with moveTo and later ones use lineTo. A gap is
    // joined by one straight segment instead of breaking the line, and x still uses each point's
    // list index. If no point has a value, the path stays empty.
    val path = Path()
    var started = false
    list.forEachIndexed { i, p ->
        val v = valueOf(p) ?: return@forEachIndexed
        if (!started) { path.moveTo(xAt(list, w, i), yAt(h, v)); started = true }
        else path.lineTo(xAt(list, w, i), yAt(h, v))
    }
    return path
}

// 入场未完成时按进度截取已描出的部分
private fun trimmed(progress: State<Float>, path: Path): Path {
    // At full progress the original path comes back as is. Otherwise a new path holds the first
    // length × progress of it, such as the first 300px of a 600px path at 0.5. The true flag
    // starts that segment with its own moveTo.
    if (progress.value >= 1f) return path
    val pm = PathMeasure()
    pm.setPath(path, false)
    val drawn = Path()
    pm.getSegment(0f, pm.length * progress.value, drawn, true)
    return drawn
}

// Lays out the sections of a health report; each section appears only when its data is present.
@Composable
fun HealthSections(r: HealthReport, color: Color) {
    val en = L.en
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // The top card depends on constitution. Without it, the score and narrative are not shown
        // even if they are present.
        if (!r.constitution.isNullOrEmpty()) {
            Column(
                Modifier.fillMaxWidth().inkCard(true).padding(15.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                if (r.healthScore != null)
                    // The score is converted with toInt, so any fraction is dropped, not rounded.
                    Text("${r.healthScore.toInt()}", color = color, fontSize = 32.sp, fontWeight = FontWeight.Bold, fontFamily = serif)
                Text(r.constitution, color = LD.ink, fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold, fontFamily = serif)
                if (r.narrative != null)
                    Text(gStrip(r.narrative), color = LD.inkSoft, fontSize = 13.5.sp,
                        lineHeight = 21.sp, modifier = Modifier.fillMaxWidth())
            }
        }

        if (!r.alertWindows.isNullOrEmpty()) {
            Column(Modifier.fillMaxWidth().inkCard().padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each alert window is a bullet line in LD.cinnabar, run through gStrip.
                GKicker(if (en) "DECADE ALERTS" else "大运层面健康警示", LD.cinnabar)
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
                            // The heading reads element, status in parentheses, then the parts
                            // joined by a slash: element E, status S and parts [a, b] give "E(S) ·
                            // a/b". Only the two exact status strings tested here turn it
                            // cinnabar.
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
                                // The problem type sits in a cinnabar pill next to the part name;
                                // a null type gives an empty pill.
                                Text(p.type ?: "", color = LD.cinnabar, fontSize = 10.5.sp, fontWeight = FontWeight.Medium,
                                    modifier = Modifier.clip(RoundedCornerShape(50))
                                        .background(LD.cinnabar.copy(alpha = 0.1f))
                                        .border(0.5.dp, LD.cinnabar.copy(alpha = 0.3f), RoundedCornerShape(50))
                                        .padding(horizontal = 7.dp, vertical = 2.dp))
                            }
                            if (p.desc != null)
                                Text(gStrip(p.desc), color = LD.inkSoft, fontSize = 12.sp, lineHeight = 17.sp)
                        }
                    }
                }
            }
        }

        if (!r.weakParts.isNullOrEmpty()) {
            Column(Modifier.fillMaxWidth().inkCard().padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                GKicker(if (en) "WEAK SPOTS" else "终生薄弱区", color)
                // The weak parts are always cinnabar pills, while the kicker uses the caller's
                // colour.
                FlowPills(r.weakParts, LD.cinnabar)
            }
        }

        if (!r.rhythm.isNullOrEmpty()) {
            Column(Modifier.fillMaxWidth().inkCard().padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                GKicker(if (en) "DAILY RHYTHM" else "作息节奏", color)
                // The element tag appears only when non-empty. English appends "constitution" and
                // Chinese appends its own suffix.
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
            Column(Modifier.fillMaxWidth().inkCard().padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                GKicker(if (en) "ENERGY RECOVERY" else "精力恢复道具", LD.jadeInk)
                FlowPills(r.stressOutlets, LD.jadeInk)
            }
        }

        // The chronic card needs primary or rootCause; secondary or prevention alone does not show
        // it.
        r.chronicTendency?.takeIf { it.primary != null || it.rootCause != null }?.let { t ->
            Column(Modifier.fillMaxWidth().inkCard().padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(7.dp)) {
                GKicker(if (en) "CHRONIC TENDENCIES" else "慢性病倾向", LD.cinnabar)
                t.primary?.let {
                    Text(gStrip(it), color = LD.cinnabar, fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold, lineHeight = 19.sp)
                }
                // Secondary tendencies become a TagLine in LD.inkMute and appear only for a
                // non-empty list.
                t.secondary?.takeIf { it.isNotEmpty() }?.let { TagLine(if (en) "Also" else "次要", it, LD.inkMute) }
                t.rootCause?.let {
                    Text("📜 ${gStrip(it)}", color = LD.inkSoft, fontSize = 12.sp, lineHeight = 17.sp)
                }
                t.prevention?.let {
                    Text("✦ ${gStrip(it)}", color = LD.jadeInk, fontSize = 12.sp, lineHeight = 17.sp)
                }
            }
        }

        // The body energy card appears only when yangRenMeaning is non-null, even if its other
        // fields are set.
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
                            // A missing year or age prints 0, and Chinese adds an age suffix. The
                            // advice text is shown without gStrip.
                            Text("${w.year ?: 0}", color = LD.cinnabar, fontSize = 13.5.sp,
                                fontWeight = FontWeight.SemiBold, fontFamily = serif,
                                modifier = Modifier.width(46.dp))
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
            Column(Modifier.fillMaxWidth().inkCard(true).padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                GKicker(if (en) "REGIMEN" else "调养处方", color)
                Text(gStrip(r.prescription), color = LD.ink, fontSize = 13.5.sp, lineHeight = 22.sp)
            }
        }

        // The seasons card needs a bestSeason. The risk and detail rows hide when null or empty.
        r.careSeason?.takeIf { it.bestSeason != null }?.let { c ->
            InfoCard(if (en) "Seasons" else "调养时令", listOf(
                (if (en) "Best" else "宜养") to c.bestSeason,
                (if (en) "Risk" else "防护") to c.riskSeason,
                (if (en) "Detail" else "细说") to c.detail,
            ), color)
        }
    }
}
