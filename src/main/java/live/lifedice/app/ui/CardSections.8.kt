package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlin.math.roundToInt
import live.lifedice.app.data.CardStats
import live.lifedice.app.data.DomainCard
import live.lifedice.app.data.SeasonBonus

private fun readDomainsText(state: MutableState<String>): String = state.value

private fun readDomainsTextId(state: MutableState<String?>): String? = state.value

private fun readDomainsFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeDomainsFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun domainsScoreLabel(stats: CardStats, bonus: SeasonBonus?, key: String): String {
    val base = dScore(key, stats, bonus).roundToInt()
    // The delta is rounded separately, so any delta of magnitude under 0.5 rounds to 0 and the
    // label shows only the base. For example, 52.6 with a delta of 19.4 reads "53 +19".
    val delta = (bonus?.delta(key) ?: 0.0).roundToInt()
    if (delta == 0) return base.toString()
    // Spaced out: "53 +19" — and a negative delta carries its own minus sign ("53 -19").
    return if (delta > 0) "$base +$delta" else "$base $delta"
}

/**
 * Clearing restores the initial text, drops any selected card and leaves picking mode.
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

private fun domainsCardTapped(
    hapticFeedback: HapticFeedback,
    domainCard: DomainCard,
    selectedIdState: MutableState<String?>,
) {
    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    val current = readDomainsTextId(selectedIdState)
    // Tapping the card that is already selected clears the selection. Tapping any other card
    // replaces it.
    setDomainsPick(selectedIdState, if (current == domainCard.id) null else domainCard.id)
}

/**
 * Values are truncated with toInt rather than rounded as in the score label, so a base of 72.9
 * shows as 72.
 */
private fun emptyNote(base: Double?, potential: Double?, en: Boolean): String {
    var note = if (en) "No standout cards in this area" else "本域暂无强项卡"
    if (base != null) note += if (en) " · base ${base.toInt()}" else " · 先天底分 ${base.toInt()}"
    if (potential != null) note += if (en) " · up to ${potential.toInt()}" else " · 潜力可至 ${potential.toInt()}"
    note += if (en) " · luck cycles can lift it" else " · 可借大运补强"
    return note
}

private fun scarceNote(base: Double?, potential: Double?, dayunBonus: Int, en: Boolean): String {
    if (en) {
        var note = "Note: few strong cards here doesn’t mean weak luck — " +
            (base?.let { "base ${it.toInt()}" } ?: "")
        potential?.let { note += ", up to ${it.toInt()}" }
        // A zero bonus is left out. A positive bonus gets an explicit plus sign, and a negative
        // one keeps its own minus.
        if (dayunBonus != 0) note += ", this cycle ${if (dayunBonus > 0) "+$dayunBonus" else "$dayunBonus"}"
        note += ". This area swings more with your luck cycles and monthly flow."
        return note
    }
    var note = "域札记:本域命格强牌偏少,不等于运弱——" +
        (base?.let { "先天底分 ${it.toInt()}" } ?: "")
    potential?.let { note += ",潜力可至 ${it.toInt()}" }
    if (dayunBonus != 0) {
        note += ",本赛季大运${if (dayunBonus > 0) "+$dayunBonus" else "$dayunBonus"}"
    }
    note += "。本域起伏更多由赛季大运与流月牵引,以上方分值与综述为准。"
    return note
}
