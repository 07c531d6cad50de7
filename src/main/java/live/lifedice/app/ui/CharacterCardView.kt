/*
 * Shows the player's character card and keeps it current. On entry and on each language switch, a
 * load coroutine refreshes the card, then sets the reveal flag that drives the sections' staggered
 * entrance. If the card is still missing afterwards, only a loader or an error line is drawn. Once
 * the card is present, the page shows the identity header, radar and stat lines, biography, season
 * and domain sections, and a share link. Opening the share link fetches an invite code once and
 * keeps it for later openings, and the QR sheet appears only while a code is held.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import live.lifedice.app.data.ApiException
import live.lifedice.app.data.CardResponse
import live.lifedice.app.data.InviteResponse
import live.lifedice.app.data.L
import live.lifedice.app.data.Net
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/**
 * 本命 tab：角色卡。进来时刷新卡（POST /api/cards），依次是头像与职业、五维雷达、背景、赛季、
 * 牌库与分享入口；没有命盘时交给 onNeedsChart。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CharacterCardView(session: Session, onNeedsChart: () -> Unit) {
    // Read once per composition and used as the effect key, so both the labels and the reload
    // follow the current language.
    val en = L.en
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val revealed = remember { mutableStateOf(false) }
    val shareOpen = remember { mutableStateOf(false) }
    var inviteCode by remember { mutableStateOf<String?>(null) }
    // Keyed on the language: a switch clears session.card, and the card loads again in the new language.
    LaunchedEffect(en) {
        // This call finishes before revealed flips, so the sections start their entrance only
        // after the load attempt has ended.
        startCharacterCardLoad(session, onNeedsChart, loading, error)
        revealed.value = true
    }

    val card = session.card
    // A null card with loading false and no error draws nothing, which is the state left after the
    // chart hand-off.
    if (card == null) {
        if (loading.value) CastingLoader(if (en) "Reading your chart…" else "正在翻阅命盘…")
        else error.value?.let {
            Text(it, Modifier.fillMaxWidth().padding(top = 140.dp, start = 24.dp, end = 24.dp),
                color = LD.cinnabar, fontSize = 13.sp, textAlign = TextAlign.Center)
        }
        return
    }
    val ci = card.classInfo
    val rows = statRows(card, en)
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 头像、名字、职业、力量来源与本季一句话
        Column(
            Modifier.fillMaxWidth().cascade(0, revealed.value).inkCard().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ClassAvatar(ci?.classNameEn, ci?.gender, 96.dp)
            Text(card.characterName ?: "—", color = LD.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = serif)
            // listOfNotNull drops missing parts, so a card with only a class name shows just that
            // name without a stray joiner.
            val title = listOfNotNull(if (en) ci?.adjectiveEn else ci?.adjective, if (en) ci?.classNameEn else ci?.className)
            // English joins as "adjective class" and Chinese as "adjective的class". The class
            // colour is used when hexToColor returns a value, and cinnabar otherwise.
            if (title.isNotEmpty()) Text(title.joinToString(if (en) " " else "的"), color = hexToColor(ci?.color) ?: LD.cinnabar,
                fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            powerSource(ci, en)?.let { Text((if (en) "Power · " else "力量来源 · ") + it, color = LD.inkSoft, fontSize = 12.sp) }
            heroPhrase(card.seasonBonus, en)?.let { h ->
                Text("${h.label} ${h.sign}${h.v} · ${h.phrase}", color = if (h.v > 0) LD.jadeInk else LD.cinnabar,
                    fontSize = 12.5.sp, fontWeight = FontWeight.Medium)
            }
        }
        // 五维：实线为本季，虚线为底分
        Column(
            Modifier.fillMaxWidth().cascade(1, revealed.value),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SectionKicker(if (en) "FIVE STATS" else "五维")
            // The radar takes season scores as its axes and base scores as the second series, in
            // the same order as statRows.
            RadarChart(rows.map { RadarAxis(it.label, it.season, it.color) }, rows.map { it.base }, Modifier.fillMaxWidth().height(260.dp))
            rows.forEach { StatLine(it) }
        }
        Box(Modifier.cascade(2, revealed.value)) { BiographySection(card.biographyV2, card.biography) }
        Box(Modifier.cascade(3, revealed.value)) { SeasonSection(card.dalian, card.annualEvent, card.seasonBonus) }
        // This section is omitted entirely when the card has no domains.
        card.domains?.let { d -> Box(Modifier.cascade(4, revealed.value)) { DomainsSection(d, card.stats, card.seasonBonus, buildMechIndex(card)) } }
        ShareCardLink(session, en, revealed, shareOpen)(5)
    }

    if (shareOpen.value) {
        LaunchedEffect(Unit) {
            // The code is requested only while none is cached, so a later opening reuses it. A
            // failed request leaves it null, and the next opening tries again.
            if (inviteCode == null) inviteCode = try {
                Net.requestAs<InviteResponse>("/api/invite", "GET", null, session.authToken).code
            } catch (e: Exception) { null }
            // Without a code there is nothing to share.
            if (inviteCode == null) shareOpen.value = false
        }
        // Until a code arrives, shareOpen is true but no sheet is shown.
        inviteCode?.let { code ->
            ModalBottomSheet(onDismissRequest = { shareOpen.value = false },
                sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
                containerColor = LD.paper) {
                InviteQRSheet(session, code, "card")
            }
        }
    }
}

/** 刷新角色卡；服务端没有命盘时转 onNeedsChart，失败时写入 error。 */
internal suspend fun characterCardViewLoad(
    session: Session,
    onNeedsChart: () -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // Both flags are reset before the request, so a retry hides any earlier error behind the
    // loader.
    loading.value = true
    error.value = null
    try {
        session.fetchCard()
        // A successful fetch that still leaves no card means the server has no chart, so the
        // caller's chart flow takes over.
        if (session.card == null) onNeedsChart()
    } catch (e: ApiException) {
        error.value = e.userMessage
    } catch (e: Exception) {
        // Any other Exception gets a generic message in the language current at the moment of
        // failure. Either way, loading is cleared below.
        error.value = if (L.en) "Couldn't load your card — check your connection" else "角色卡加载失败,请检查网络"
    }
    loading.value = false
}

/** 五维行：底分、加上本季大运后的分与两者之差。 */
private fun statRows(card: CardResponse, en: Boolean): List<StatRow> = listOf(
    Triple("career", if (en) "Career" else "事业", LD.dimCareer),
    Triple("wealth", if (en) "Wealth" else "财富", LD.dimWealth),
    Triple("love", if (en) "Love" else "情感", LD.dimLove),
    Triple("health", if (en) "Health" else "健康", LD.dimHealth),
    Triple("wisdom", if (en) "Wisdom" else "智慧", LD.dimWisdom),
).map { (key, label, color) ->
    val base = card.stats?.baseOf(key) ?: 0.0
    // base falls back to 0.0 when stats or the key is missing. For example, base 62 and season 70
    // give a delta of 8.
    val season = dScore(key, card.stats, card.seasonBonus)
    StatRow(key, label, base, season, season - base, color)
}

@Composable
private fun StatLine(row: StatRow) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(row.color))
        Text(row.label, color = LD.inkSoft, fontSize = 13.sp)
        Spacer(Modifier.weight(1f))
        // The displayed score and delta are rounded separately. Base 61.6 and season 62.4 show
        // "62" with "+1", because the delta 0.8 rounds to 1.
        Text("${row.season.roundToInt()}", color = row.color, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
        val d = row.delta.roundToInt()
        // A delta that rounds to 0 shows no badge at all.
        if (d != 0) Text(if (d > 0) "+$d" else "$d", color = if (d > 0) LD.jadeInk else LD.cinnabar, fontSize = 11.sp)
    }
}
