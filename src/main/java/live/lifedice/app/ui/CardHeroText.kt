/*
 * Builds short hero-card texts: a one-line phrase for the season dimension with the largest bonus,
 * and a power-source label taken from the class's personality text. Both return null when there is
 * nothing to show.
 */
package live.lifedice.app.ui

import kotlin.math.abs
import kotlin.math.roundToInt

import live.lifedice.app.data.ClassInfo
import live.lifedice.app.data.SeasonBonus

/** 各维度加成为正 / 为负时的短语。 */
private val PHRASE_POS_ZH = mapOf(
    "career" to "势头正旺", "wealth" to "进项偏稳", "wisdom" to "思路通透",
    "love" to "人缘加持", "health" to "体感清利",
)
private val PHRASE_NEG_ZH = mapOf(
    "career" to "需稳住节奏", "wealth" to "宜守不宜攻", "wisdom" to "小心钻牛角",
    "love" to "少应酬", "health" to "注意休养",
)
private val PHRASE_POS_EN = mapOf(
    "career" to "Momentum’s strong", "wealth" to "Income’s steady", "wisdom" to "Thinking’s clear",
    "love" to "Charm is boosted", "health" to "Feeling sharp",
)
private val PHRASE_NEG_EN = mapOf(
    "career" to "Hold your pace", "wealth" to "Defend, don’t push", "wisdom" to "Don’t overthink",
    "love" to "Fewer social rounds", "health" to "Mind your rest",
)

/**
 * maxByOrNull keeps the first of equal magnitudes, so a tie goes to wisdom, then career, wealth,
 * health, love.
 */
private val HERO_DIMS = listOf(
    Triple("wisdom", "智慧", "Wisdom"),
    Triple("career", "事业", "Career"),
    Triple("wealth", "财富", "Wealth"),
    Triple("health", "健康", "Health"),
    Triple("love", "情感", "Love"),
)

/** 取季节加成绝对值最大的维度生成一句提示；没有加成时返回 null。 */
fun heroPhrase(season: SeasonBonus?, en: Boolean = false): HeroPhrase? {
    // Deltas are rounded before they are compared, so 0.4 counts as 0 and -1.6 as -2. A null
    // season gives all zeros and therefore no phrase.
    val top = HERO_DIMS.map { (key, zh, enLabel) ->
        Triple(key, if (en) enLabel else zh, (season?.delta(key) ?: 0.0).roundToInt())
    }.maxByOrNull { abs(it.third) } ?: return null
    if (top.third == 0) return null
    val phrases = if (top.third > 0) {
        if (en) PHRASE_POS_EN else PHRASE_POS_ZH
    } else {
        if (en) PHRASE_NEG_EN else PHRASE_NEG_ZH
    }
    // Only positive values get a "+" prefix, because negative values already carry their own minus
    // sign.
    return HeroPhrase(top.second, top.third, phrases[top.first] ?: "", if (top.third > 0) "+" else "")
}

/**
 * 来源文字：英文取 personalityEn 的首段；
 * 中文取 personality 中"之"后的部分再加"系"，没有则原样返回。
 */
fun powerSource(ci: ClassInfo?, en: Boolean = false): String? {
    ci ?: return null
    if (en) return ci.personalityEn.orEmpty().split(" · ").firstOrNull()?.trim()?.ifEmpty { null }
    val personality = ci.personality?.takeIf { it.isNotEmpty() } ?: return null
    val idx = personality.indexOf('之')
    // For example, a personality of X之Y gives Y系. If 之 is missing or is the last character, the
    // whole text comes back unchanged.
    return if (idx >= 0 && idx + 1 < personality.length) (personality.substring(idx + 1) + "系") else personality
}
