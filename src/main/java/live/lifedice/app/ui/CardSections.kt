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

private val GREEN = Color(0xFF2F6E4E)
private val RED = Color(0xFFA3382B)

private fun stripHtml(s: String?): String =
    s.orEmpty().replace(Regex("<[^>]+>"), "").replace("&amp;", "&").replace("&nbsp;", " ").trim()

private fun mdAnnotated(s: String?): AnnotatedString = buildAnnotatedString {
    val t = stripHtml(s)
    var i = 0
    val re = Regex("\\*\\*(.+?)\\*\\*")
    re.findAll(t).forEach { m ->
        append(t.substring(i, m.range.first))
        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(m.groupValues[1]) }
        // range.last is inclusive, so +1 resumes after the closing "**". The match is non-greedy,
        // so "**a** b **c**" gives two bold spans.
        i = m.range.last + 1
    }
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

/** 机制项查表：name → v2 描述/效果（skills_v2、talents_v2、unlocked_debuffs_v2） */
fun buildMechIndex(card: CardResponse): Map<String, String> {
    // Later sources overwrite earlier ones with the same name, so a debuff entry replaces a
    // talent, which replaces a skill. LinkedHashMap keeps first-insertion order.
    val idx = LinkedHashMap<String, String>()
    card.skillsV2.orEmpty().forEach { sk ->
        val n = sk.name; val deff = sk.desc.orEmpty()
        if (!n.isNullOrEmpty() && deff.isNotEmpty()) idx[n] = deff
    }
    card.talentsV2.orEmpty().forEach { tl ->
        val n = tl.name; val effTxt = tl.positive.orEmpty()
        if (!n.isNullOrEmpty() && effTxt.isNotEmpty()) idx[n] = effTxt
    }
    card.unlockedDebuffsV2.orEmpty().forEach { dbf ->
        val n = dbf.name; val deff = dbf.desc.orEmpty()
        if (!n.isNullOrEmpty() && deff.isNotEmpty()) idx[n] = deff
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
    val desc = desc.orEmpty()
    val descLines = (desc.ifEmpty { null }.orEmpty()).split("\n").map { it.trim() }.filter { it.isNotEmpty() }
    val descMech = ArrayList<String>()
    val descNote = ArrayList<String>()
    for (s in descLines) {
        // Leading emoji or punctuation is allowed, so "⚡ 被动：…" counts as mechanic.
        if (s.contains(MECH_PREFIX_LINE)) descMech.add(s)
        else descNote.add(s)
    }
    // Keeps only lookup lines that carry a number, e.g. "+3" or "20%", and that do not appear
    // anywhere in desc, so nothing shows twice. A null name or a name missing from the index gives
    // an empty list.
    val fillMech = name?.let { index[it] }?.split("\n")?.map { it.trim() }
        ?.filter { it.isNotEmpty() && it.contains(MECH_NUM_LINE) && desc.contains(it) == false }
        ?: ArrayList()
    // Lookup lines come before the desc's prefixed lines. The second value is every unprefixed
    // desc line joined with newlines, or "" when there are none.
    var mech = (fillMech + descMech)
    return (mech to descNote.joinToString("\n"))
}

/** 数值段加粗并按给定颜色着色 */
private fun ampAnnotated(line: String, tint: Color): AnnotatedString = buildAnnotatedString {
    var i = 0
    MECH_NUM_PART.findAll(line).forEach { m ->
        append(line.substring(i, m.range.first))
        withStyle(SpanStyle(color = tint, fontWeight = FontWeight.Bold)) { append(m.value) }
        i = m.range.last + 1
    }
    append(line.substring(i))
}

/** 增减幅框：数值段按正负着色 */
@Composable
fun AmpBox(lines: List<String>, negative: Boolean) {
    // An empty list draws nothing, not even the header.
    if (lines.isEmpty()) return
    val en = L.en
    // The colour follows the negative flag, not the sign in the text, so "-5%" in a boost box is
    // green.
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
        lines.forEach { line ->
            Text(ampAnnotated(stripHtml(line), tint), color = LD.ink, fontSize = 12.sp, lineHeight = 17.sp)
        }
    }
}
