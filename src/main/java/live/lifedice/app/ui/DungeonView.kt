package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import live.lifedice.app.data.Analytics
import live.lifedice.app.data.ApiException
import live.lifedice.app.data.DailyTask
import live.lifedice.app.data.Dungeon
import live.lifedice.app.data.DungeonResponse
import live.lifedice.app.data.L
import live.lifedice.app.data.Net
import live.lifedice.app.data.Session
import live.lifedice.app.data.TaskSelectResponse
import live.lifedice.app.data.TaskSelection
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/** GET /api/dungeon?date=:当日副本、会员态、当日所选任务与本周打卡。无命盘(404)转去生日页。 */
internal suspend fun loadDungeon(
    token: String,
    onNeedsChart: () -> Unit,
    loading: MutableState<Boolean>,
    dg: MutableState<Dungeon?>,
    error: MutableState<String?>,
    isMember: MutableState<Boolean>,
    taskSel: MutableState<TaskSelection?>,
    checkedDates: MutableState<Set<String>>,
    date: String,
    showLoading: Boolean = true,
) {
    if (showLoading) loading.value = true
    error.value = null
    try {
        val res = Net.request<DungeonResponse>("/api/dungeon?date=$date", "GET", authToken = token)
        dg.value = res.dungeon
        isMember.value = res.isMember == true
        taskSel.value = res.taskSelection
        // 本周已打卡的日子,加上连签串起的日子(连签可跨周)
        val c = res.checkin
        val streakEnd = LocalDate.now().let { if (c?.checkedToday == true) it else it.minusDays(1) }
        checkedDates.value = c?.week.orEmpty().filter { it.checked == true }.mapNotNull { it.date }.toSet() +
            (0 until (c?.streak ?: 0)).map { streakEnd.minusDays(it.toLong()).toString() }
    } catch (e: ApiException) {
        if (e.code == 404) onNeedsChart() else error.value = e.userMessage
    } catch (e: Exception) {
        error.value = if (L.en) "Something went wrong — please try again later" else "出了点问题,请稍后重试"
    }
    loading.value = false
}

/** POST /api/daily-task-select:锁定今日任务,返回所选。 */
internal suspend fun selectTask(session: Session, task: DailyTask): TaskSelection? {
    val res = Net.request<TaskSelectResponse>("/api/daily-task-select", "POST", taskSelectBody(task), session.authToken)
    Analytics.track("v2_dungeon_select", task.key ?: "")
    return res.selection
}

/** 距本地午夜(每日刷新)还有多久,HH:MM:SS。 */
internal fun resetHHMMSS(now: Long): String {
    val zone = ZoneId.systemDefault()
    val next = Instant.ofEpochMilli(now).atZone(zone).toLocalDate().plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
    val s = (next - now) / 1000
    return "%02d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60)
}

/** 副本 tab:本周打卡与连签、当日副本(增益、任务、警示),锁定今日任务。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DungeonView(session: Session, onNeedsChart: () -> Unit) {
    val en = L.en
    val token = session.authToken.orEmpty()
    val today = remember { LocalDate.now() }
    val activeDate = remember { mutableStateOf(today.toString()) }
    val loading = remember { mutableStateOf(true) }
    val refreshing = remember { mutableStateOf(false) }
    val dg = remember { mutableStateOf<Dungeon?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val isMember = remember { mutableStateOf(false) }
    val taskSel = remember { mutableStateOf<TaskSelection?>(null) }
    val checkedDates = remember { mutableStateOf(setOf<String>()) }
    val confirmTask = remember { mutableStateOf<DailyTask?>(null) }
    val confirming = remember { mutableStateOf(false) }
    val sealedQuest = remember { mutableStateOf(false) }
    val confirmPaywall = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    val toast = remember { mutableStateOf<String?>(null) }
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    val questY = remember { mutableIntStateOf(0) }
    val scroll = rememberScrollState()
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    val onQuestLocked: () -> Unit = { toast.value = if (en) "Quest locked" else "今日任务已锁定" }
    val isToday = activeDate.value == today.toString()

    LaunchedEffect(activeDate.value) {
        reloadDungeon(activeDate, token, onNeedsChart, loading, dg, error, isMember, taskSel, checkedDates)
    }
    LaunchedEffect(Unit) { while (true) { now.longValue = System.currentTimeMillis(); delay(1000) } }
    LaunchedEffect(toast.value) { hideToastAfterDelay(toast) }
    LaunchedEffect(sealedQuest.value) { if (sealedQuest.value) scrollToQuest(scroll, questY) }

    Box(Modifier.fillMaxSize()) {
        val d = dg.value
        if (d == null) {
            Column(Modifier.align(Alignment.Center).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(error.value ?: if (en) "Opening today's dungeon…" else "副本开启中…", color = if (error.value != null) LD.cinnabar else LD.inkMute, fontSize = 13.sp, textAlign = TextAlign.Center)
                if (error.value != null) Text(if (en) "Retry" else "重试", color = LD.cinnabar, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.pressable { scope.launch { reloadDungeon(activeDate, token, onNeedsChart, loading, dg, error, isMember, taskSel, checkedDates) } }.padding(12.dp))
            }
        } else Column(Modifier.fillMaxSize().verticalScroll(scroll).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // 本周打卡:点某天看那天的副本
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                val monday = today.with(DayOfWeek.MONDAY)
                (0L..6L).map { monday.plusDays(it) }.forEach { day ->
                    val on = day.toString() == activeDate.value
                    Column(Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(if (on) LD.cinnabar else LD.paperHi)
                        .pressable { activeDate.value = day.toString() }.padding(vertical = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(day.dayOfWeek.getDisplayName(TextStyle.SHORT, if (en) Locale.ENGLISH else Locale.CHINESE), color = if (on) LD.paperHi else LD.inkMute, fontSize = 11.sp)
                        Text("${day.dayOfMonth}", color = if (on) LD.paperHi else LD.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        Text(if (day.toString() in checkedDates.value) "✓" else "·", color = if (on) LD.paperHi else LD.jade, fontSize = 11.sp)
                    }
                }
            }
            val streak = generateSequence(today) { it.minusDays(1) }.takeWhile { it.toString() in checkedDates.value }.count()
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(if (en) "🔥 $streak-day streak" else "🔥 连签 $streak 天", Modifier.weight(1f), color = LD.inkSoft, fontSize = 13.sp)
                Text(if (refreshing.value) (if (en) "Refreshing…" else "刷新中…") else (if (en) "↻ Refresh" else "↻ 刷新"), color = LD.cinnabar, fontSize = 13.sp,
                    modifier = Modifier.pressable { if (!refreshing.value) scope.launch { refreshDungeon(refreshing, activeDate, token, onNeedsChart, loading, dg, error, isMember, taskSel, checkedDates) } })
            }
            error.value?.let { Text(it, color = LD.cinnabar, fontSize = 13.sp) }

            Column(Modifier.fillMaxWidth().inkCard().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(d.visual?.title ?: "", color = LD.ink, fontSize = 20.sp, fontFamily = serif, fontWeight = FontWeight.SemiBold)
                Text("${d.date ?: ""} · ${d.dayGan ?: ""}${d.dayZhi ?: ""}", color = LD.inkMute, fontSize = 12.sp)
                val stars = d.difficulty?.stars ?: 0
                Text((if (en) "Difficulty " else "难度 ") + "★".repeat(stars) + "☆".repeat((5 - stars).coerceAtLeast(0)), color = LD.gold, fontSize = 13.sp)
                d.difficulty?.reasons.orEmpty().forEach { Text(it, color = LD.inkSoft, fontSize = 12.sp) }
            }

            Text(if (en) "Buffs" else "今日增益", color = LD.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            d.buffs.orEmpty().forEach { b ->
                Text("${b.icon ?: "◆"} ${b.name ?: ""} · ${b.desc ?: ""}", color = if (b.polarity == "debuff") LD.cinnabar else LD.jadeInk, fontSize = 13.sp)
            }

            // 状态行:今日已锁定的任务与刷新倒计时(锁定后滚到这里)
            Column(Modifier.fillMaxWidth().onGloballyPositioned { questY.intValue = it.positionInParent().y.toInt() }
                .inkCard(soft = true).padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                val sel = taskSel.value
                if (sel == null) Text(if (!isToday) (if (en) "No quest was locked that day" else "当日未锁定任务")
                    else if (en) "Pick one task as today's quest" else "选一个任务作今日主线", color = LD.inkMute, fontSize = 13.sp)
                else {
                    Text((if (isToday) (if (en) "Today's quest: " else "今日任务:") else (if (en) "That day's quest: " else "当日任务:")) +
                        "${sel.task_icon ?: ""} ${sel.task_name ?: ""}", color = LD.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    sel.task_advice?.let { Text(it, color = LD.inkSoft, fontSize = 12.sp) }
                }
                if (isToday) Text((if (en) "resets in " else "距刷新 ") + resetHHMMSS(now.longValue), color = LD.inkMute, fontSize = 11.sp)
            }

            Text(if (en) "Tasks" else "今日任务", color = LD.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            d.tasks.orEmpty().forEach { t ->
                val rarity = qRarity(t.stars ?: 0)
                Row(Modifier.fillMaxWidth().inkCard()
                    .then(if (isToday) Modifier.pressable {
                        // 未锁定先确认;已锁定再选由服务端决定(会员可换,免费用户弹付费墙)
                        if (taskSel.value == null) confirmTask.value = t
                        else if (!confirming.value) {
                            confirming.value = true; err.value = null
                            scope.launch { confirmDailyTask(t, session, haptic, onQuestLocked, confirmTask, taskSel, sealedQuest, confirmPaywall, err, confirming) }
                        }
                    } else Modifier).padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(40.dp).clip(RoundedCornerShape(10.dp)).border(0.75.dp, rarity.border, RoundedCornerShape(10.dp)),
                        contentAlignment = Alignment.Center) { Text(t.icon ?: "◆", fontSize = 18.sp) }
                    Column(Modifier.weight(1f)) {
                        Text(t.name ?: "", color = rarity.name, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        Text("★".repeat(t.stars ?: 0), color = rarity.border, fontSize = 11.sp)
                        t.desc?.let { Text(it, color = LD.inkSoft, fontSize = 12.sp) }
                    }
                    if (taskSel.value?.task_key == t.key) Text(if (en) "Locked" else "已锁定", color = LD.cinnabar, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
            err.value?.let { Text(it, color = LD.cinnabar, fontSize = 13.sp) }

            Text(if (en) "Warnings" else "今日警示", color = LD.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            d.warnings.orEmpty().forEach { w ->
                Text("${w.icon ?: "⚠"} ${w.name ?: ""} · ${w.desc ?: ""}", color = LD.cinnabar, fontSize = 13.sp)
            }
            d.fortune?.let { Text(it, color = LD.inkSoft, fontSize = 13.sp, fontFamily = serif) }
        }

        toast.value?.let {
            Text(it, Modifier.align(Alignment.BottomCenter).padding(20.dp).clip(RoundedCornerShape(20.dp)).background(LD.ink)
                .padding(horizontal = 16.dp, vertical = 8.dp), color = LD.paperHi, fontSize = 13.sp)
        }
    }

    confirmTask.value?.let { task ->
        ModalBottomSheet(onDismissRequest = { if (!confirming.value) confirmTask.value = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = LD.paper) {
            ConfirmChoseSheet(task, en, now, scope, session, taskSel, sealedQuest, haptic, onQuestLocked, confirming, confirmTask, err, confirmPaywall)
            err.value?.let { Text(it, Modifier.fillMaxWidth().padding(bottom = 20.dp), color = LD.cinnabar, fontSize = 13.sp, textAlign = TextAlign.Center) }
        }
    }
    if (confirmPaywall.value) {
        ModalBottomSheet(onDismissRequest = { confirmPaywall.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = LD.paper) {
            PaywallSheet(session, "dungeon") {
                confirmPaywall.value = false
                scope.launch { refreshDungeon(refreshing, activeDate, token, onNeedsChart, loading, dg, error, isMember, taskSel, checkedDates) }
            }
        }
    }
}
