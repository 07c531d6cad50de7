/*
 * Runs the daily cast. The user picks a domain and a dice mode and confirms a prompt, and the
 * server returns three dice, a walk through the six palaces in three segments, and per-domain
 * readings. On entry, castViewSheetJob loads today's result and either lays out a finished cast at
 * once or leaves the screen ready to choose. throwCast posts a new cast and animates it by writing
 * the same state holders, waiting for CastDie to count settled dice before walking the palaces.
 * The string stage moves from load to idle or done, and from idle through roll and walk to done,
 * and it decides what CastView shows.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import live.lifedice.app.data.Analytics
import live.lifedice.app.data.ApiException
import live.lifedice.app.data.CastReading
import live.lifedice.app.data.CastResponse
import live.lifedice.app.data.L
import live.lifedice.app.data.Net
import live.lifedice.app.data.PalaceInfo
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/** 掷法:随手一掷,或按此刻的月、日、时辰起数。 */
enum class DieMode(val key: String, val zh: String, val en: String) {
    /**
     * key is the value sent as mode in the cast request; zh and en are the chip labels.
     */
    Dice("dice", "随手一掷", "Free throw"),
    Hour("hour", "按时起数", "By the hour"),
}

/** 小六壬六宫,下标即 CastPath 里的宫位。 */
private val PALACES = listOf("大安", "留连", "速喜", "赤口", "小吉", "空亡")

/** 可问的五个领域。 */
private fun castDomains(en: Boolean) = listOf(
    DomainDef("career", if (en) "Career" else "事业", "⚔", if (en) "work · moves" else "工作 · 进退", LD.dimCareer, LD.jadeInk, "业"),
    DomainDef("wealth", if (en) "Wealth" else "财运", "◆", if (en) "money · deals" else "钱财 · 交易", LD.dimWealth, LD.goldDark, "财"),
    DomainDef("love", if (en) "Love" else "情感", "♥", if (en) "heart · people" else "心事 · 人情", LD.dimLove, LD.cinnabarDeep, "情"),
    DomainDef("health", if (en) "Health" else "健康", "✚", if (en) "body · rest" else "身体 · 作息", LD.dimHealth, LD.inkMute, "康"),
    DomainDef("wisdom", if (en) "Wisdom" else "智慧", "✦", if (en) "study · choices" else "学业 · 抉择", LD.dimWisdom, LD.inkSoft, "慧"),
)

/** 去掉文案里的 HTML 标记。 */
internal fun stripH(s: String?): String = s.orEmpty().replace(Regex("<[^>]+>"), "").replace("&amp;", "&").trim()

/** 北京时间的今天,如 2025.03.14。 */
internal fun todayCN(): String =
    SimpleDateFormat("yyyy.MM.dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Shanghai") }.format(Date())

/** 读今日一掷:已掷过就直接摆出骰面、走过的宫和落印;没掷过停在选领域。 */
suspend fun castViewSheetJob(
    token: String,
    onNeedsChart: () -> Unit,
    payload: MutableState<CastResponse?>,
    dice: MutableState<List<Int>>,
    domain: MutableState<String>,
    stepped: MutableState<Set<Int>>,
    mTian: MutableState<Int>,
    mDi: MutableState<Int>,
    mRen: MutableState<Int>,
    finalIdx: MutableState<Int>,
    litIdx: MutableState<Int>,
    trail: MutableState<List<Int>>,
    diceMode: MutableState<DieMode>,
    stage: MutableState<String>,
    scope: CoroutineScope,
    sealedIn: MutableState<Boolean>,
    haptic: HapticFeedback,
    confetti: MutableIntState,
    error: MutableState<String?>,
) {
    // Clears any earlier error before the request so a stale message does not stay on screen.
    error.value = null
    val res = try {
        Net.json.decodeFromString(CastResponse.serializer(), Net.requestRaw("/api/cast", "GET", null, token))
    } catch (e: ApiException) {
        // On an API error the screen still leaves load for idle, so the chooser and throw button
        // appear with the message.
        error.value = e.userMessage
        stage.value = "idle"
        return
    }
    // needChart hands control to onNeedsChart and returns without touching stage.
    if (res.needChart == true) { onNeedsChart(); return }
    payload.value = res
    val c = res.cast
    // No cast yet today, so the chooser is shown.
    if (c == null) { stage.value = "idle"; return }
    // listOfNotNull drops missing faces, so dice can hold fewer than three values.
    dice.value = listOfNotNull(c.d1, c.d2, c.d3)
    c.domain?.let { domain.value = it }
    val p = c.path
    // The three segments are joined in heaven, earth, person order to form the full trail; tian
    // [0, 1, 2], di [3, 4] and ren [5, 0] give [0, 1, 2, 3, 4, 5, 0].
    trail.value = p?.tian.orEmpty() + p?.di.orEmpty() + p?.ren.orEmpty()
    // stepped is the distinct set of visited palaces, {0, 1, 2, 3, 4, 5} in that example.
    stepped.value = trail.value.toSet()
    // Each mark is the last palace of its segment, or -1 when the segment is missing or empty; the
    // example gives 2, 4 and 0.
    mTian.value = p?.tian?.lastOrNull() ?: -1
    mDi.value = p?.di?.lastOrNull() ?: -1
    mRen.value = p?.ren?.lastOrNull() ?: -1
    // The final and lit palace are both the person mark, which matches where throwCast ends.
    finalIdx.value = mRen.value
    litIdx.value = mRen.value
    // The seal is set at once here, without the delayed stamp a live throw gets.
    sealedIn.value = true
    stage.value = "done"
}

/** 掷:请求今日一掷,三颗骰落定后按天、地、人三段走宫,最后落印。403 即次数用尽。 */
suspend fun throwCast(
    token: String,
    onNeedsChart: () -> Unit,
    onCastDone: () -> Unit,
    haptic: HapticFeedback,
    casting: MutableState<Boolean>,
    error: MutableState<String?>,
    limitHit: MutableState<Boolean>,
    litIdx: MutableState<Int>,
    stepped: MutableState<Set<Int>>,
    trail: MutableState<List<Int>>,
    mTian: MutableState<Int>,
    mDi: MutableState<Int>,
    mRen: MutableState<Int>,
    finalIdx: MutableState<Int>,
    settled: MutableIntState,
    diceMode: MutableState<DieMode>,
    domain: MutableState<String>,
    payload: MutableState<CastResponse?>,
    stage: MutableState<String>,
    dice: MutableState<List<Int>>,
    scope: CoroutineScope,
    sealedIn: MutableState<Boolean>,
    confetti: MutableIntState,
) {
    // Resets the flags first; casting also stops the throw button from opening a second prompt.
    casting.value = true; error.value = null; limitHit.value = false
    val res = try {
        // The POST carries the chosen domain key and the mode key, for example domain career with
        // mode hour.
        Net.json.decodeFromString(CastResponse.serializer(), Net.requestRaw(
            "/api/cast", "POST", mapOf("domain" to domain.value, "mode" to diceMode.value.key), token))
    } catch (e: ApiException) {
        error.value = e.userMessage
        // A 403 marks the daily limit; CastView watches limitHit and opens the paywall tagged
        // cast.
        limitHit.value = e.code == 403
        casting.value = false
        return
    }
    val c = res.cast
    // On needChart or a missing cast, casting is reset and nothing else changes; only needChart
    // calls onNeedsChart.
    if (res.needChart == true || c == null) { casting.value = false; if (res.needChart == true) onNeedsChart(); return }
    payload.value = res
    dice.value = listOfNotNull(c.d1, c.d2, c.d3)
    // Clears the previous walk so the grid and marks start blank for the new cast.
    stepped.value = emptySet(); trail.value = emptyList(); sealedIn.value = false
    mTian.value = -1; mDi.value = -1; mRen.value = -1; finalIdx.value = -1; litIdx.value = -1
    // settled counts the dice that have finished landing; each CastDie increments it at the end of
    // its roll.
    settled.intValue = 0
    // Entering roll sets CastDie's roll flag, which starts each die's animation.
    stage.value = "roll"
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    // Suspends until every face has landed; with three faces it resumes when settled reaches 3,
    // and with no faces it resumes at once because 0 >= 0.
    snapshotFlow { settled.intValue }.first { it >= dice.value.size }
    stage.value = "walk"
    // Walks heaven, then earth, then person. Each step lights the palace, adds it to stepped and
    // trail, buzzes and waits 180 ms, so 7 steps take about 1.26 s of delay.
    for ((steps, mark) in listOf(c.path?.tian to mTian, c.path?.di to mDi, c.path?.ren to mRen)) {
        for (i in steps.orEmpty()) {
            litIdx.value = i; stepped.value += i; trail.value += i
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            delay(180)
        }
        // After each segment, its mark takes the last lit palace.
        mark.value = litIdx.value
    }
    finalIdx.value = mRen.value
    stage.value = "done"
    // Incrementing confetti, rather than setting a flag, makes each triple a fresh change.
    if (c.triple == true) confetti.intValue++
    scope.launch { delay(400); sealedIn.value = true }
    // The seal was launched on the outer scope, so it lands 400 ms later without holding this
    // function; casting is cleared and onCastDone runs right after the walk.
    casting.value = false
    onCastDone()
}

/** 一掷:选领域与掷法,默念后掷三骰,走宫,读此领域的签。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CastView(session: Session, onNeedsChart: () -> Unit) {
    val en = L.en
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    val ctx = LocalContext.current
    val token = session.authToken.orEmpty()
    val payload = remember { mutableStateOf<CastResponse?>(null) }
    val dice = remember { mutableStateOf(listOf<Int>()) }
    // The domain defaults to career, and the mode below defaults to a free throw.
    val domain = remember { mutableStateOf("career") }
    val diceMode = remember { mutableStateOf(DieMode.Dice) }
    val stepped = remember { mutableStateOf(setOf<Int>()) }
    val trail = remember { mutableStateOf(listOf<Int>()) }
    val mTian = remember { mutableStateOf(-1) }
    val mDi = remember { mutableStateOf(-1) }
    val mRen = remember { mutableStateOf(-1) }
    val finalIdx = remember { mutableStateOf(-1) }
    val litIdx = remember { mutableStateOf(-1) }
    val settled = remember { mutableIntStateOf(0) }
    // Starts at load, so only the loader shows until castViewSheetJob moves the stage to idle or
    // done.
    val stage = remember { mutableStateOf("load") }
    val sealedIn = remember { mutableStateOf(false) }
    val confetti = remember { mutableIntStateOf(0) }
    val error = remember { mutableStateOf<String?>(null) }
    val casting = remember { mutableStateOf(false) }
    val limitHit = remember { mutableStateOf(false) }
    // True while the confirm dialog is open.
    val solemnAsk = remember { mutableStateOf(false) }
    // Source tag of the open paywall, such as cast or cast_love; null keeps the sheet closed.
    val paywallFrom = remember { mutableStateOf<String?>(null) }
    val inviteCode = remember { mutableStateOf<String?>(null) }
    // Rebuilt on each recomposition so labels follow en; each key is what the request sends as
    // domain and what readings and lockedDomains are matched against.
    val domains = castDomains(en)

    // Runs once on entry; the first request decides whether the screen starts at the chooser or at
    // a finished cast.
    LaunchedEffect(Unit) {
        castViewSheetJob(token, onNeedsChart, payload, dice, domain, stepped, mTian, mDi, mRen, finalIdx, litIdx, trail,
            diceMode, stage, scope, sealedIn, haptic, confetti, error)
    }
    // Keyed on limitHit, so the paywall opens each time a throw newly hits the limit and not again
    // while the flag stays true.
    LaunchedEffect(limitHit.value) { if (limitHit.value) paywallFrom.value = "cast" }

    // Everything below waits for the first load.
    if (stage.value == "load") { CastingLoader(if (en) "Reading today's cast…" else "正在读取今日一掷…"); return }
    val res = payload.value
    val cast = res?.cast
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // Domain and mode are chosen only before a throw; afterwards the domain chips further down
        // switch between readings.
        if (stage.value == "idle") {
            Text(if (en) "What do you ask about?" else "所问何事", color = LD.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = serif)
            DomainChips(domains, domain.value, emptyList()) { domain.value = it }
            domains.firstOrNull { it.key == domain.value }?.let { Text(it.hint, color = LD.inkMute, fontSize = 12.sp) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                DieMode.entries.forEach { m ->
                    Chip(if (en) m.en else m.zh, m == diceMode.value) { diceMode.value = m }
                }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // Always three dice, and a missing face shows as a dot. The roll animates only in the
            // roll stage, and faces show from walk onward.
            for (i in 0 until 3) CastDie(i, dice.value.getOrNull(i), stage.value == "roll", stage.value == "walk" || stage.value == "done", settled)
        }
        if (stage.value == "idle") {
            // The button only opens the prompt, and a tap while casting is ignored.
            Text(if (en) "Cast the dice" else "掷 骰", color = LD.paperHi, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.CenterHorizontally).clip(RoundedCornerShape(12.dp)).background(LD.cinnabar)
                    .pressable { if (!casting.value) solemnAsk.value = true }.padding(horizontal = 36.dp, vertical = 12.dp))
        }
        error.value?.let { Text(it, color = LD.cinnabar, fontSize = 13.sp) }
        if (stage.value == "walk" || stage.value == "done") {
            // The grid and trail appear only once the dice have settled, as the walk begins.
            PalaceGrid(res?.palaceInfo, litIdx.value, stepped.value, mTian.value, mDi.value, mRen.value, en)
            // Each trail entry indexes PALACES directly, so every path index must lie in 0..5.
            Text(trail.value.joinToString(" → ") { PALACES[it] }, color = LD.inkMute, fontSize = 12.sp)
        }
        if (stage.value == "done" && res != null && cast != null) {
            // Summary line: the faces joined by · followed by the heaven, earth and person
            // results.
            Text("${if (en) "Dice" else "骰"} ${dice.value.joinToString(" · ")}  ·  ${if (en) "Heaven" else "天"} ${cast.tian.orEmpty()} · " +
                "${if (en) "Earth" else "地"} ${cast.di.orEmpty()} · ${if (en) "Person" else "人"} ${cast.ren.orEmpty()}", color = LD.ink, fontSize = 13.sp)
            // The sparkle prefix shows only once confetti has been bumped by a live triple, so a
            // restored triple shows the line plain.
            if (cast.triple == true) Text((if (confetti.intValue > 0) "✦ ✦ ✦ " else "") + cast.tripleLine.orEmpty(), color = LD.gold, fontWeight = FontWeight.Bold)
            val locked = res.lockedDomains.orEmpty()
            DomainChips(domains, domain.value, locked) { domain.value = it }
            val reading = res.readings?.firstOrNull { it.domain == domain.value }
            // A reading counts as locked when its domain is listed in lockedDomains or the
            // response has no reading for it. Either way, a tap opens the paywall tagged with the
            // domain, for example cast_wealth.
            if (reading == null || domain.value in locked) {
                Text(if (en) "🔒 Unlock this domain's reading" else "🔒 解锁此领域的签", color = LD.cinnabar, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.pressable { paywallFrom.value = "cast_${domain.value}" }.padding(vertical = 6.dp))
            } else {
                // sealedIn turns true 400 ms after a live throw, or at once for a restored cast,
                // so the seal stamps in after the card appears.
                CastReadingCard(reading, sealedIn.value, en)
                // Sharing runs in the screen scope with the chosen reading and cast; inviteCode is
                // passed along to shareCastCard.
                Text(if (en) "Share today's cast" else "晒出今日一签", color = LD.cinnabar, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.pressable { scope.launch { shareCastCard(session, en, reading, cast, ctx, inviteCode) } }.padding(vertical = 6.dp))
            }
            res.disclaimer?.let { Text(it, color = LD.inkMute, fontSize = 11.sp) }
        }
    }

    // The dialog sits between tapping the button and the throw. Its confirm button comes from
    // CastViewButton, which gets every state holder the throw writes and a callback that tracks
    // v2_cast_done with the current domain.
    if (solemnAsk.value) AlertDialog(
        onDismissRequest = { solemnAsk.value = false },
        confirmButton = {
            CastViewButton(scope, token, onNeedsChart, haptic, { Analytics.track("v2_cast_done", domain.value) }, solemnAsk, casting,
                error, limitHit, litIdx, stepped, trail, mTian, mDi, mRen, finalIdx, settled, diceMode, domain, payload, stage, dice,
                sealedIn, confetti, en)()
        },
        dismissButton = { TextButton(onClick = { solemnAsk.value = false }) { CastViewLabel(en) } },
        title = { Text(if (en) "Hold your question in mind" else "心中默念所问", fontFamily = serif) },
        text = { Text(if (en) "One question, one cast. Think it through once, then throw." else "一事一掷,心里把事想清楚,再掷。", color = LD.inkSoft) },
        containerColor = LD.paperHi,
    )

    paywallFrom.value?.let { from ->
        ModalBottomSheet(onDismissRequest = { paywallFrom.value = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = LD.paper) {
            // The paywall content is built from CastViewSheetContent with the same state as the
            // cast, and the returned lambda is invoked with this sheet's column scope.
            CastViewSheetContent(session, from, scope, token, onNeedsChart, haptic, paywallFrom, payload, dice, domain, stepped,
                mTian, mDi, mRen, finalIdx, litIdx, trail, diceMode, stage, sealedIn, confetti, error)(this)
        }
    }
}

@Composable
private fun Chip(label: String, selected: Boolean, onClick: () -> Unit) {
    // A selected chip inverts to light text on an ink fill.
    Text(label, color = if (selected) LD.paperHi else LD.inkSoft, fontSize = 13.sp,
        modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(if (selected) LD.ink else LD.paperHi)
            .border(1.dp, LD.inkLine, RoundedCornerShape(10.dp)).pressable(onClick).padding(horizontal = 12.dp, vertical = 7.dp))
}

@Composable
private fun DomainChips(domains: List<DomainDef>, selected: String, locked: List<String>, onPick: (String) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each chip takes an equal share of the row. The selected one fills with a gradient from
        // its base to its deep colour, and locked keys swap the icon for a lock.
        domains.forEach { d ->
            val on = d.key == selected
            Column(Modifier.weight(1f).clip(RoundedCornerShape(12.dp))
                .then(if (on) Modifier.background(Brush.verticalGradient(listOf(d.base, d.deep))) else Modifier.background(LD.paperHi))
                .pressable { onPick(d.key) }.padding(vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(if (d.key in locked) "🔒" else d.icon, color = if (on) LD.paperHi else d.base, fontSize = 16.sp)
                Text(d.name, color = if (on) LD.paperHi else LD.ink, fontSize = 12.sp)
            }
        }
    }
}

/** 一颗骰:roll 时蹲、跳、转、落,落定后 settled 加一;shown 后骰下显点数。 */
@Composable
private fun CastDie(i: Int, face: Int?, roll: Boolean, shown: Boolean, settled: MutableIntState) {
    // These four animatables persist across rolls, and spin keeps accumulating, which the snap to
    // a multiple of 90 below allows for.
    val xOff = remember { Animatable(0f) }
    val yOff = remember { Animatable(0f) }
    val spin = remember { Animatable(0f) }
    val squash = remember { Animatable(1f) }
    // Restarts whenever roll changes; when roll turns false the effect just returns and leaves the
    // die where it stopped.
    LaunchedEffect(roll) {
        if (!roll) return@LaunchedEffect
        // Staggers the dice by 90 ms each: die 0 starts at once and die 2 after 180 ms.
        delay(i * 90L)
        castDieSquashTo093(squash)
        castDieYOffTo6(yOff)
        // coroutineScope waits for every child, so the hop, squash and drift all finish before the
        // flight ends; the two spin calls run one after the other in its body.
        coroutineScope {
            launch { castDieSquash(squash) }
            // Later dice hop higher (36, 42 and 48 for i = 0, 1, 2) and drift sideways by -8, 0
            // and 8, so they spread apart.
            launch { castDieHop(yOff, 36f + i * 6) }
            launch { castDieDriftX(xOff, (i - 1) * 8f) }
            castDieSpinBy150(spin)
            castDieSpinBy360(spin)
        }
        // Rounds spin up to the next multiple of 90 so the die lands square; 510 becomes 540, and
        // a value already on a multiple stays put.
        val target = ceil(spin.value / 90f) * 90f
        coroutineScope {
            launch { castDieXOffTo0(xOff) }
            launch { castDieYOffTo0(yOff) }
            launch { castDieSquashTo1(squash) }
            castDieSpin(spin, target)
        }
        // Counted only after all the settle animations finish; throwCast waits on this count.
        settled.intValue++
    }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Die3D(64.dp, if (roll) 1 else 0, Modifier.graphicsLayer {
            // Offsets are kept in dp and converted here. scaleX = 2 − squash widens the die as it
            // squashes, so squash 0.9 gives scaleX 1.1.
            translationX = xOff.value.dp.toPx(); translationY = yOff.value.dp.toPx()
            rotationZ = spin.value; scaleY = squash.value; scaleX = 2f - squash.value
        })
        // The number appears only when shown is true and a face exists; otherwise a dot holds the
        // space.
        Text(if (shown && face != null) "$face" else "·", color = LD.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = serif)
    }
}

/** 六宫:走过的宫浅墨底,正走到的宫朱砂底,天/地/人落处标出。 */
@Composable
private fun PalaceGrid(info: Map<String, PalaceInfo>?, litIdx: Int, stepped: Set<Int>, mTian: Int, mDi: Int, mRen: Int, en: Boolean) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Six palaces in rows of three give two rows.
        PALACES.indices.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { i ->
                    val lit = i == litIdx
                    // Collects every mark that landed on this palace, so two marks on one palace
                    // read, for example, "天 人".
                    val marks = listOf(mTian to (if (en) "Heaven" else "天"), mDi to (if (en) "Earth" else "地"), mRen to (if (en) "Person" else "人"))
                        .filter { it.first == i }.joinToString(" ") { it.second }
                    // Background priority: the lit palace first, then visited palaces, then plain
                    // ones.
                    Column(Modifier.weight(1f).clip(RoundedCornerShape(10.dp))
                        .background(if (lit) LD.cinnabar else if (i in stepped) LD.paperDeep else LD.paperHi)
                        .border(1.dp, LD.inkLine, RoundedCornerShape(10.dp)).padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(PALACES[i], color = if (lit) LD.paperHi else LD.ink, fontWeight = FontWeight.Bold, fontFamily = serif)
                        // Keywords come from palaceInfo by palace name and are skipped when
                        // missing.
                        info?.get(PALACES[i])?.keywords?.let { Text(it, color = if (lit) LD.paperHi else LD.inkMute, fontSize = 10.sp) }
                        if (marks.isNotEmpty()) Text(marks, color = if (lit) LD.paperHi else LD.cinnabar, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}

/** 此领域的签:诗、天地人三句、宜忌、今日一事;落印后盖上印章。 */
@Composable
private fun CastReadingCard(r: CastReading, sealed: Boolean, en: Boolean) {
    Column(Modifier.fillMaxWidth().inkCard().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${r.domainIcon.orEmpty()} ${r.domainName.orEmpty()}", Modifier.weight(1f), color = LD.ink, fontWeight = FontWeight.Bold)
            // The seal appears only after sealedIn and only when the reading has one; it is tilted
            // -8° like a stamp.
            if (sealed) r.domainSeal?.seal?.let {
                Text(it, color = LD.cinnabar, fontSize = 20.sp, fontFamily = serif, fontWeight = FontWeight.Bold,
                    modifier = Modifier.rotate(-8f).border(2.dp, LD.cinnabar, RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 2.dp))
            }
        }
        // Every text field goes through stripH to drop markup before display.
        r.poem?.let { Text(stripH(it), color = LD.ink, fontSize = 17.sp, fontFamily = serif) }
        // Heaven, earth and person lines appear in that order, skipping any that are null.
        listOfNotNull(r.tianLine, r.diLine, r.renText).forEach { Text(stripH(it), color = LD.inkSoft, fontSize = 13.sp) }
        r.advice?.let { Text((if (en) "Advice · " else "宜 · ") + stripH(it), color = LD.jadeInk, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
        r.action?.let { Text(stripH(it), color = LD.ink, fontSize = 13.sp) }
        r.guide?.hook?.let { Text(stripH(it), color = LD.inkMute, fontSize = 12.sp) }
    }
}
