// Stand-in for the app's server, used by the tests and the start command: the character card,
// computed by plain arithmetic from the user's own birth data (no fate logic; not the real reading).
package live.lifedice.app.stubs

import java.time.LocalDate
import live.lifedice.app.data.AnnualEvent
import live.lifedice.app.data.BiographyV2
import live.lifedice.app.data.CardPhase
import live.lifedice.app.data.CardResponse
import live.lifedice.app.data.CardStatValue
import live.lifedice.app.data.CardStats
import live.lifedice.app.data.ClassInfo
import live.lifedice.app.data.Dalian
import live.lifedice.app.data.DalianNext
import live.lifedice.app.data.DalianPhase
import live.lifedice.app.data.DomainBlock
import live.lifedice.app.data.DomainCard
import live.lifedice.app.data.Domains
import live.lifedice.app.data.SeasonBonus
import live.lifedice.app.data.SeasonEffect
import live.lifedice.app.data.SkillV2

/** key is the lowercase English name that the avatars (av_<key>_<sex>) use. */
class StubClass(val key: String, val zh: String, val color: String) {
    val en get() = key.replaceFirstChar { it.uppercase() }
}

val CLASSES = listOf(
    StubClass("assassin", "刺客", "#5B4B6B"), StubClass("bard", "吟游诗人", "#C07A3A"),
    StubClass("cleric", "牧师", "#D9B45A"), StubClass("druid", "德鲁伊", "#4F7A4A"),
    StubClass("guardian", "守护者", "#4A6478"), StubClass("mage", "法师", "#3E5BA9"),
    StubClass("oracle", "先知", "#7A5BA0"), StubClass("paladin", "圣骑士", "#B8902E"),
    StubClass("pioneer", "开拓者", "#A0643A"), StubClass("priest", "祭司", "#8C8A6E"),
    StubClass("ranger", "游侠", "#5E7E6A"), StubClass("sage", "贤者", "#2F6F73"),
    StubClass("vanguard", "先锋", "#A3382B"), StubClass("warrior", "战士", "#8A3A2E"),
)

/** Element from the year's last digit (the order of the ten-year stems). */
private val ELEMENTS_ZH = listOf("金", "金", "水", "水", "木", "木", "火", "火", "土", "土")
private val ELEMENTS_EN = listOf("Metal", "Metal", "Water", "Water", "Wood", "Wood", "Fire", "Fire", "Earth", "Earth")
private val TRAITS = listOf("锐" to "Edge", "韧" to "Grit", "明" to "Light", "静" to "Calm", "勇" to "Valor", "慧" to "Insight")
private val ADJ = listOf("沉稳" to "Steady", "灵动" to "Nimble", "炽烈" to "Fierce", "温厚" to "Gentle", "清醒" to "Clear-eyed")
private val PHASES = listOf("初生" to "Dawn", "求学" to "Apprentice", "立身" to "Foothold", "开拓" to "Frontier",
    "中流" to "Midstream", "收获" to "Harvest", "沉淀" to "Settling", "归真" to "Return", "长明" to "Evergreen")

/** The user's class, or null without a chart. */
fun classOf(u: StubUser): StubClass? = u.birth?.let { b -> CLASSES[(b.year + b.month * 3 + b.day * 7 + b.hour * 11) % CLASSES.size] }

/** The card for the user's stored chart, or null when there is none. */
fun cardFor(u: StubUser): CardResponse? {
    val b = u.birth ?: return null
    val cls = classOf(u)!!
    val seed = b.year * 10000 + b.month * 100 + b.day
    val elZh = ELEMENTS_ZH[b.year % 10]; val elEn = ELEMENTS_EN[b.year % 10]
    val trait = TRAITS[(seed + b.hour) % TRAITS.size]; val adj = ADJ[(b.day + b.hour) % ADJ.size]
    val name = u.characterName ?: cls.zh
    val keys = listOf("career", "wealth", "love", "health", "wisdom")
    val values = keys.indices.map { i -> 40 + (seed * (i + 3) + b.hour * (i + 1) * 7) % 51 }
    fun stat(i: Int) = CardStatValue(values[i].toDouble(), minOf(100, values[i] + 5 + (b.day + i * 3) % 15).toDouble())
    val deltas = keys.indices.map { i -> ((b.year + (i + 1) * b.month + b.day + b.hour) % 17 - 8).toDouble() }
    val age = (LocalDate.now().year - b.year).coerceAtLeast(0)
    val chapter = minOf(age / 10, PHASES.size - 1)

    fun level(v: Int) = when { v >= 85 -> "S"; v >= 72 -> "A"; v >= 58 -> "B"; else -> "C" }
    fun block(i: Int, zh: String, icon: String, color: String): DomainBlock {
        val v = values[i]
        // Stronger stats hold more cards: none under 50, a talent from 50, skills from 60 and 75.
        val cards = listOfNotNull(
            if (v >= 50) DomainCard("$elZh$zh", "$elEn ${keys[i]}", icon, level(v), "buff", "talent", "被动：${zh}底分 +${v / 10}\n${zh}先天底分 $v。") else null,
            if (v >= 60) DomainCard("${trait.first}之$zh", "${trait.second} of ${keys[i]}", "✦", level(v - 10), "buff", "skill", "${b.month}月所生,${zh}上可借${trait.first}。") else null,
            if (v >= 75) DomainCard("$zh${adj.first}", "${adj.second} ${keys[i]}", "✧", level(v - 20), "buff", "skill", "${b.day}日所生,${zh}之事${adj.first}而成。") else null,
            if (deltas[i] < 0) DomainCard("${zh}逆风", "${keys[i]} headwind", "☁", null, "debuff", "talent", "本季 ${zh}${deltas[i].toInt()}。") else null,
        )
        return DomainBlock(zh, icon, color, color, null, level(v), "${name}的${zh}底分 $v,本季 ${"%+d".format(deltas[i].toInt())}。", v, cards)
    }

    // Decade cycle: ten-year spans shifted by the birth month and day; buffs from the two best season
    // deltas, a debuff from the worst, the next cycle the other way round.
    val zhOf = listOf("事业", "财运", "情感", "健康", "智慧")
    val iconOf = listOf("⚔", "◆", "♥", "✚", "✦")
    val order = keys.indices.sortedByDescending { deltas[it] }
    fun effect(i: Int, up: Boolean, years: String) = SeasonEffect(iconOf[i], "${zhOf[i]}${if (up) "顺风" else "逆流"}",
        "${years}内${zhOf[i]} ${"%+d".format(if (up) maxOf(1, deltas[i].toInt()) else minOf(-1, deltas[i].toInt()))}。")
    val offset = (b.month + b.day) % 10
    val ageStart = offset + (age - offset).coerceAtLeast(0) / 10 * 10
    val expiresYear = b.year + ageStart + 9
    val thisYear = LocalDate.now().year
    val dalian = Dalian(
        DalianPhase(PHASES[chapter].first, ageStart, ageStart + 9, (expiresYear - thisYear).coerceAtLeast(0), expiresYear, ageStart + 10,
            listOf(effect(order[0], true, "本运"), effect(order[1], true, "本运")), listOf(effect(order[4], false, "本运"))),
        DalianNext(PHASES[minOf(chapter + 1, PHASES.size - 1)].first, ageStart + 10, ageStart + 19, (expiresYear + 1 - thisYear).coerceAtLeast(0), expiresYear + 1,
            listOf(effect(order[4], true, "下运")), listOf(effect(order[0], false, "下运"))),
    )
    val m = LocalDate.now().monthValue
    val annual = AnnualEvent(thisYear, "${elZh}年", 12 - m,
        listOf(effect((b.day + thisYear) % 5, true, "今年")), listOf(effect((b.hour + thisYear) % 5, false, "今年")))

    return CardResponse(
        characterName = name,
        classInfo = ClassInfo(cls.zh, cls.en, cls.color, b.gender, "${elZh}之${trait.first}", "${trait.second} of $elEn · ${adj.second}", adj.first, adj.second),
        stats = CardStats(stat(0), stat(1), stat(2), stat(3), stat(4)),
        currentPhase = CardPhase(PHASES[chapter].first, PHASES[chapter].second, "${chapter * 10}-${chapter * 10 + 9}", chapter + 1),
        seasonBonus = SeasonBonus(deltas[0], deltas[1], deltas[2], deltas[3], deltas[4]),
        oneLiner = "$name,${adj.first}的${cls.zh},生于${b.year}年${b.month}月${b.day}日${b.hour}时,${elZh}气为本。",
        biographyV2 = BiographyV2(
            opening = "${b.year}年${b.month}月${b.day}日${b.hour}时,${name}来到这个世界。",
            identity = "你是一名${adj.first}的${cls.zh},力量源于${elZh}之${trait.first}。",
            relationship = "情感底分 ${values[2]},本季 ${"%+d".format(deltas[2].toInt())}。",
            network = "${b.month}月生人,贵人多在${(b.month + 5) % 12 + 1}月出现。",
            wisdom = "智慧底分 ${values[4]},潜力可至 ${stat(4).potential?.toInt()}。",
            health = "健康底分 ${values[3]},宜在${(b.hour + 12) % 24}时前后休整。",
            aura = "气场偏$elZh,与${ELEMENTS_ZH[(b.year + 2) % 10]}相生。",
            treasures = "财运底分 ${values[1]},第${chapter + 1}章是积累之时。",
            closing = "此刻你正行于「${PHASES[chapter].first}」一章。",
        ),
        skillsV2 = keys.indices.filter { values[it] >= 60 }.map { i ->
            SkillV2(name = "${trait.first}之${zhOf[i]}", desc = "主动：${zhOf[i]} +${(values[i] - 50) / 5}%")
        },
        dalian = dalian,
        annualEvent = annual,
        domains = Domains(
            block(0, "事业", "⚔", "#A3382B"), block(1, "财运", "◆", "#B8902E"), block(4, "智慧", "✦", "#3E5BA9"),
            block(2, "情感", "♥", "#C0506A"), block(3, "健康", "✚", "#4F7A4A"),
        ),
    )
}
