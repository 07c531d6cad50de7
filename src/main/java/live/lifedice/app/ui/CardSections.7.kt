package live.lifedice.app.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.CardStats
import live.lifedice.app.data.DomainBlock
import live.lifedice.app.data.DomainCard
import live.lifedice.app.data.Domains
import live.lifedice.app.data.L
import live.lifedice.app.data.SeasonBonus
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif
import kotlin.math.roundToInt

@Composable
fun DomainsSection(
    domains: Domains,
    stats: CardStats?,
    bonus: SeasonBonus?,
    map: Map<String, String> = emptyMap()
) {
    val ordered = domains.ordered
    // With no domains nothing is drawn, and this also keeps ordered.first() from failing.
    if (ordered.isEmpty()) return
    val en = L.en
    // The default tab is the domain with the highest dScore. On a tie, maxByOrNull keeps the first
    // in order. The ?: fallback is only reached if that yields null.
    val defaultKey = ordered.maxByOrNull { dScore(it.first, stats, bonus) }?.first ?: ordered.first().first
    // remember has no key, so the choice outlives changes to domains. If the selected key later
    // disappears from ordered, the block lookup below returns and nothing after the strip is
    // drawn.
    var selected by remember { mutableStateOf(defaultKey) }
    var fullId by remember { mutableStateOf<String?>(null) } // id of the chip card shown in full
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
            ordered.forEach { (key, block) ->
                val isOn = key == selected
                // The deep shade is preferred over color. If the hex does not parse, cinnabar is
                // used.
                val c = hexToColor(block.deep ?: block.color) ?: LD.cinnabar
                val shape = RoundedCornerShape(11.dp)
                Column(
                    Modifier
                        .weight(1f)
                        .clip(shape)
                        .background(if (isOn) c else Color.White.copy(alpha = .5f))
                        .border(if (isOn) 0.dp else 1.dp, if (isOn) Color.Transparent else LD.inkLine, shape)
                        .pressable {
                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            // Switching domain also closes the opened chip and the dark side, so
                            // an id from the old deck never matches a chip in the new one. Tapping
                            // the current tab only gives haptics.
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
                    Text(
                        scoreLabel(stats, bonus, key), fontSize = 10.sp, fontWeight = FontWeight.SemiBold,
                        color = if (isOn) Color.White else LD.inkSoft
                    )
                }
            }
        }

        // ── ② Selected domain, full: summary + condensed deck + one expanded card ──
        val block = ordered.firstOrNull { it.first == selected }?.second ?: return
        val c = hexToColor(block.deep ?: block.color) ?: LD.cinnabar
        val cards = block.cards ?: emptyList()
        // && binds tighter than ||, so every skill is kept whatever its polarity, but talents only
        // when polarity is "buff".
        val buffs = cards.filter { it.kind == "talent" && it.polarity == "buff" || it.kind == "skill" }
        val debuffs = cards.filter { it.polarity == "debuff" }                     // hidden by default
        // This is the number of cards this section can draw. Talents that are neither buff nor
        // debuff, and other kinds, are left out. A skill with polarity "debuff" is counted in both
        // lists.
        val rendered = buffs.size + debuffs.size
        val heroCard = featured(buffs)            // big presence — one per domain
        // The hero is drawn on its own above, so it is removed from the chips to avoid showing it
        // twice.
        val smallBuffs = buffs.filter { it.id != heroCard?.id }
        val sv = stats?.statOf(selected)
        // roundToInt rounds halves up, so 2.5 gives 3 and -2.5 gives -2. With no bonus this is 0.
        // A NaN delta throws.
        val lv = bonus?.delta(selected)?.roundToInt() ?: 0

        // ── Block summary (always shown) ──
        Column(Modifier.fillMaxWidth().animateContentSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // trim drops the stray space left when icon or name is null.
                Text("${block.icon ?: ""} ${block.name ?: ""}".trim(), fontSize = 17.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif, color = c)
                if (!block.tag.isNullOrEmpty()) Text("· ${block.tag}", fontSize = 12.sp, color = LD.inkSoft)
                Spacer(Modifier.weight(1f))
                Text(scoreLabel(stats, bonus, selected), fontSize = 17.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif, color = c)
            }
            block.summary?.takeIf { it.isNotEmpty() }?.let {
                Text(stripHtml(it), fontSize = 13.5.sp, lineHeight = 21.sp, color = LD.inkSoft)
            }

            if (rendered > 0) {
                // Mix line — what's in this domain's deck.
                Text(
                    "${if (en) "Talents" else "天赋"} ${buffs.count { it.kind == "talent" }} · " +
                        "${if (en) "Skills" else "技能"} ${buffs.count { it.kind == "skill" }} · " +
                        "${if (en) "Debuffs" else "减益"} ${debuffs.size}",
                    fontSize = 10.sp, color = LD.inkSoft.copy(alpha = .80f)
                )
            }

            if (rendered == 0) {
                Text(
                    emptyNote(sv?.value, sv?.potential, en),
                    Modifier.fillMaxWidth().padding(vertical = 6.dp), fontSize = 12.sp, lineHeight = 18.sp, color = LD.inkSoft
                )
            } else {
                // ── Signature hero card — each domain's character piece, spans the full row ──
                heroCard?.let { hero ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                        Text(if (en) "★ SIGNATURE CARD" else "★ 本域主牌",
                            fontSize = 10.5.sp, fontWeight = FontWeight.Bold, letterSpacing = if (en) 1.2.sp else 2.sp,
                            color = Color(0xFF8A6A1E))
                        Box(Modifier.weight(1f).height(.75.dp).background(Color(0xFF8A6A1E).copy(alpha = .4f)))
                    }
                    FullCard(hero, map)
                }

                // ── Other cards → tag chips; tap to flip (one at a time) ──
                if (smallBuffs.isNotEmpty()) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                        Text(if (en) "Deck · ${smallBuffs.size} more" else "牌库 · 其余 ${smallBuffs.size} 张",
                            fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = c)
                        Text(if (en) "tap to reveal" else "点签 · 翻牌细看", fontSize = 10.sp, color = LD.inkMute)
                        Box(Modifier.weight(1f).height(.5.dp).background(LD.inkLine.copy(alpha = .5f)))
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(7.dp), horizontalAlignment = Alignment.Start) {
                        smallBuffs.chunked(2).forEach { rowCards ->
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                                rowCards.forEach { card ->
                                    Box(Modifier.weight(1f)) {
                                        val opened = fullId == card.id
                                        ChipCard(card, opened) {
                                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                            // Tapping the open chip closes it, and tapping another
                                            // replaces it, so at most one chip is expanded.
                                            fullId = if (fullId == card.id) null else card.id
                                        }
                                    }
                                }
                                // A lone last chip gets a matching empty weight, so it stays half
                                // width like the others.
                                if (rowCards.size == 1) Spacer(Modifier.weight(1f))
                            }
                        }
                    }
                    // The expanded card is drawn once, under the whole chip grid, not inside its
                    // row. An id that is not among the chips shows nothing here.
                    smallBuffs.firstOrNull { it.id == fullId }?.let { FullCard(it, map) }
                }

                // ── Debuffs — hidden by default, behind a collapsible row ──
                if (debuffs.isNotEmpty()) {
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
                        Chevron(darkOpen, LD.cinnabar.copy(alpha = .7f), size = 10.dp)
                    }
                    if (darkOpen) debuffs.forEachIndexed { i, card -> FullCard(card, map, i) }
                }

                // ── Note for a short deck ──
                if (rendered <= 2) {
                    // Only reached for one or two cards, because a deck with none takes the empty
                    // note above instead.
                    Text(
                        scarceNote(sv?.value, sv?.potential, lv, en),
                        Modifier.fillMaxWidth().padding(top = 4.dp), fontSize = 11.sp, lineHeight = 16.sp, color = LD.inkSoft
                    )
                }
            }
        }
    }
}
