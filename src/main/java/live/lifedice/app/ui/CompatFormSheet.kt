/*
 * Runs the bond-reading form: a name, gender, birth date and birth-hour chip, posted to the compat
 * endpoint. The composable owns every field as remembered state and hands that state to a suspend
 * submit function. That function validates the input, guards against overlapping requests and
 * writes the result, error and flags back. A locked answer opens the paywall, and a successful
 * unlock submits again with the old result cleared. For members, a history list is loaded on
 * entry, refreshed after each saved reading, and offers a delete action per row.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar
import kotlinx.coroutines.launch
import live.lifedice.app.data.ApiException
import live.lifedice.app.data.CompatHistoryItem
import live.lifedice.app.data.CompatHistoryResponse
import live.lifedice.app.data.CompatResponse
import live.lifedice.app.data.L
import live.lifedice.app.data.Net
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/**
 * Indexes 0 to 11 are the twelve hours from 子 to 亥, and 12 stands for an unknown hour.
 */
private const val HOUR_UNKNOWN = 12

/** The 时辰 chip's label: 子时 … 亥时 / Zi … Hai, then "unknown". */
private fun hourLabel(i: Int, en: Boolean): String = when {
    // i must lie between 0 and 12, because the list and the string are indexed directly. For
    // example, 2 gives "Yin" or "寅时".
    i == HOUR_UNKNOWN -> if (en) "Unknown" else "不知道"
    en -> listOf("Zi", "Chou", "Yin", "Mao", "Chen", "Si", "Wu", "Wei", "Shen", "You", "Xu", "Hai")[i]
    else -> "${"子丑寅卯辰巳午未申酉戌亥"[i]}时"
}

/** 表单输入：标签 + 提示 + 墨线输入框。 */
@Composable
fun FormField(label: String, hint: String?, placeholder: String, value: String, onChange: (String) -> Unit) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row {
            Text(label, color = LD.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            hint?.let { Text(" $it", color = LD.inkMute, fontSize = 12.sp) }
        }
        // The decoration box draws the placeholder under the field only while the value is empty,
        // and it disappears on the first character typed.
        BasicTextField(
            value, onChange, singleLine = true, textStyle = TextStyle(color = LD.ink, fontSize = 14.sp),
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(LD.paperHi)
                .border(1.dp, LD.inkLine, RoundedCornerShape(10.dp)).padding(horizontal = 12.dp, vertical = 11.dp),
            decorationBox = { inner ->
                if (value.isEmpty()) Text(placeholder, color = LD.inkMute, fontSize = 14.sp)
                inner()
            },
        )
    }
}

/** GET /api/bonds/compat/history; a failure leaves the list as it was. */
internal suspend fun loadHistory(session: Session, history: MutableState<List<CompatHistoryItem>>) {
    try {
        // A null history in the response replaces the list with an empty one. A thrown error keeps
        // the old list.
        history.value = Net.requestAs<CompatHistoryResponse>("/api/bonds/compat/history", "GET", null, session.authToken).history.orEmpty()
    } catch (_: Exception) {
    }
}

/**
 * POST /api/bonds/compat with the form. reset clears the shown result first. A locked answer opens
 * the paywall; a saved one tells [onSaved] and, for members, refreshes the history.
 */
internal suspend fun compatFormSheetSubmit(
    session: Session, onSaved: () -> Unit, en: Boolean, saving: MutableState<Boolean>, submitting: MutableState<Boolean>,
    error: MutableState<String>, hourId: MutableIntState, year: MutableIntState, month: MutableIntState, day: MutableIntState,
    male: MutableState<Boolean>, name: MutableState<String>, paywallOpen: MutableState<Boolean>, result: MutableState<CompatResponse?>,
    history: MutableState<List<CompatHistoryItem>>, reset: Boolean,
) {
    // A second tap is ignored while a request or the post-save refresh is still running.
    if (submitting.value || saving.value) return
    // hourId -1 means no chip has been chosen yet. Choosing "unknown" (12) passes this check.
    if (name.value.isBlank() || hourId.intValue < 0) {
        error.value = if (en) "Fill in their name and birth hour" else "请填写 Ta 的名字和出生时辰"
        return
    }
    // Clearing the result brings the form back, so a paywall retry does not keep showing the
    // locked card.
    if (reset) result.value = null
    error.value = ""
    submitting.value = true
    val body = mapOf(
        "name" to name.value.trim(), "gender" to (if (male.value) "male" else "female"),
        "year" to year.intValue, "month" to month.intValue, "day" to day.intValue, "hour" to hourId.intValue,
    )
    // A failure leaves res null and writes the message, so the code below shows the error and
    // keeps any earlier result.
    val res = try {
        Net.requestAs<CompatResponse>("/api/bonds/compat", "POST", body, session.authToken)
    } catch (e: ApiException) {
        error.value = e.userMessage; null
    } catch (e: Exception) {
        error.value = if (en) "Couldn't read the bond — check your connection" else "合盘失败,请检查网络"; null
    }
    submitting.value = false
    if (res == null) return
    result.value = res
    // A locked result is stored before the paywall opens, so the result card shows its locked
    // message behind the sheet.
    if (res.locked == true) { paywallOpen.value = true; return }
    if (res.saved == true) {
        // saving stays true across onSaved and the history refresh, which keeps the button on
        // "Saving…" and blocks resubmits meanwhile.
        saving.value = true
        onSaved()
        // The refresh depends on the server's isMember flag, not on the isMember argument the
        // sheet received.
        if (res.isMember == true) loadHistory(session, history)
        saving.value = false
    }
}

/** 合盘表单：填 Ta 的名字、性别、生日、时辰，读出合盘；会员可看历史并删除。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.CompatFormSheet(session: Session, isMember: Boolean, onSaved: () -> Unit) {
    val en = L.en
    val scope = rememberCoroutineScope()
    // The current year is captured once per composition and given to the birthday sheet.
    val nowYear = remember { Calendar.getInstance().get(Calendar.YEAR) }
    val name = remember { mutableStateOf("") }
    val male = remember { mutableStateOf(true) }
    // The form starts at 1995-01-01 with no birth hour chosen.
    val year = remember { mutableIntStateOf(1995) }
    val month = remember { mutableIntStateOf(1) }
    val day = remember { mutableIntStateOf(1) }
    val hourId = remember { mutableIntStateOf(-1) }
    val saving = remember { mutableStateOf(false) }
    val submitting = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val paywallOpen = remember { mutableStateOf(false) }
    val showDate = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf<CompatResponse?>(null) }
    val history = remember { mutableStateOf<List<CompatHistoryItem>>(emptyList()) }
    // Loads history once each time the sheet enters composition.
    LaunchedEffect(Unit) { compatFormSheetLoad(isMember, session, history) }
    // Jobs run in the composition's scope, so closing the sheet cancels any pending request.
    fun submit(job: suspend () -> Unit) { scope.launch { job() } }

    Column(Modifier.fillMaxWidth().padding(horizontal = 22.dp).padding(bottom = 26.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(if (en) "Read a bond" else "和 Ta 合盘", color = LD.ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
        // A null result shows the input form, and any result replaces the form with the reading.
        val r = result.value
        if (r == null) {
            FormField(if (en) "Their name" else "Ta 的名字", null, if (en) "e.g. Alex" else "如:小林", name.value) { name.value = it }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Chip(if (en) "Male" else "男", male.value) { male.value = true }
                Chip(if (en) "Female" else "女", !male.value) { male.value = false }
                // The date chip is never drawn as selected and only opens the date picker.
                Chip("%04d-%02d-%02d".format(year.intValue, month.intValue, day.intValue), false) { showDate.value = true }
            }
            Text(if (en) "Birth hour" else "出生时辰", color = LD.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            (0..HOUR_UNKNOWN).chunked(5).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    row.forEach { i -> Chip(hourLabel(i, en), hourId.intValue == i) { hourId.intValue = i } }
                }
            }
        } else CompatResult(r, name.value, en) { paywallOpen.value = true }
        if (error.value.isNotEmpty()) Text(error.value, color = LD.cinnabar, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        // submitting wins over saving, and only then does the result decide between first-read and
        // read-again wording.
        val label = when {
            submitting.value -> if (en) "Reading…" else "合盘中…"
            saving.value -> if (en) "Saving…" else "保存中…"
            r == null -> if (en) "Read our bond" else "开始合盘"
            else -> if (en) "Read again" else "再合一次"
        }
        Text(label, Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
            .background(Brush.verticalGradient(listOf(LD.cinnabar, LD.cinnabarDeep)))
            .pressable {
                submit { submitCompatForm(session, onSaved, en, saving, submitting, error, hourId, year, month, day, male, name, paywallOpen, result, history) }
            }.padding(vertical = 13.dp),
            color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        // Resets the name, hour, result and error but keeps gender and date for the next person.
        if (r != null) Text(if (en) "Read someone else" else "换一个人", Modifier.fillMaxWidth().pressable {
            result.value = null; name.value = ""; hourId.intValue = -1; error.value = ""
        }.padding(8.dp), color = LD.inkSoft, fontSize = 13.sp, textAlign = TextAlign.Center)

        // Rows show only when the caller marked the user a member and the list has entries.
        if (isMember && history.value.isNotEmpty()) {
            Text(if (en) "History" else "合盘记录", color = LD.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
            history.value.forEach { h ->
                Row(Modifier.fillMaxWidth().inkCard(soft = true).padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(h.name.orEmpty(), color = LD.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        // Missing fields print as zeros and a missing hour as unknown, for example
                        // "0000-00-00 · Unknown · 0".
                        Text("%04d-%02d-%02d · %s · %d".format(h.solarYear ?: 0, h.solarMonth ?: 0, h.solarDay ?: 0,
                            hourLabel(h.hourIdx ?: HOUR_UNKNOWN, en), h.guirenScore ?: 0), color = LD.inkMute, fontSize = 12.sp)
                    }
                    // The row's id is passed to the delete helper in the sheet's scope.
                    TextButton(onClick = { scope.launch { deleteCompatHistoryItem(h.id, session, history) } }) { DeleteButtonLabel(en) }
                }
            }
        }
    }

    if (showDate.value) {
        ModalBottomSheet({ showDate.value = false }, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = LD.paper) {
            BirthdaySheetContent(en, showDate, nowYear, year, month, day)
        }
    }
    if (paywallOpen.value) BondsSheet({ paywallOpen.value = false }, scroll = false) {
        PaywallSheet(session, "bonds_compat") {
            paywallOpen.value = false
            // After a successful payment, the same form is submitted again with reset set, so the
            // unlocked answer replaces the locked one.
            submit { submitCompatFormReset(session, onSaved, en, saving, submitting, error, hourId, year, month, day, male, name, paywallOpen, result, history) }
        }
    }
}

@Composable
private fun CompatResult(r: CompatResponse, name: String, en: Boolean, onUnlock: () -> Unit) {
    Column(Modifier.fillMaxWidth().inkCard().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The server's error text is preferred for the locked message, and return@Column skips the
        // rest of the card.
        if (r.locked == true) {
            Text(r.error ?: (if (en) "This reading is locked" else "此次合盘未解锁"), color = LD.inkSoft, fontSize = 14.sp)
            Text(if (en) "Unlock" else "解锁", Modifier.pressable(onUnlock), color = LD.cinnabar, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            return@Column
        }
        Text(if (en) "You & $name" else "你和 $name", color = LD.inkMute, fontSize = 12.sp)
        Text("${r.guirenTier.orEmpty()} · ${r.guirenScore ?: 0}", color = LD.cinnabar, fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = serif)
        r.allBonds.orEmpty().forEach { b ->
            Text("${b.icon.orEmpty()} ${b.name.orEmpty()}", color = LD.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            b.desc?.let { Text(it, color = LD.inkSoft, fontSize = 12.sp) }
        }
        // Bonds reported but not listed. For example, bondCount 5 with 2 listed gives "3 more
        // bond(s)". Zero or less adds nothing to the unlock line.
        val hidden = (r.bondCount ?: 0) - r.allBonds.orEmpty().size
        r.xiangchu?.qichang?.let { Text(it, color = LD.inkSoft, fontSize = 13.sp) }
        r.deep?.personality?.chemistry?.let { Text(if (en) "Chemistry: $it" else "化学反应:$it", color = LD.jadeInk, fontSize = 13.sp) }
        if (r.lockedBoosts == true) Text(
            if (en) "Deep reading locked${if (hidden > 0) " · $hidden more bond(s)" else ""} — unlock" else "深度解读未解锁${if (hidden > 0) " · 还有 $hidden 个羁绊" else ""} —— 解锁",
            Modifier.pressable(onUnlock), color = LD.cinnabar, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        // A retest shows how many times this person has been read. Otherwise a plain saved note is
        // shown.
        if (r.saved == true) Text(
            if (r.retest?.isRetest == true) (if (en) "Read ${r.retest.testCount} times · already on your list" else "已合 ${r.retest.testCount} 次 · 已在你的贵人榜")
            else (if (en) "Saved to your bonds" else "已存入你的贵人榜"),
            color = LD.jadeInk, fontSize = 12.sp)
    }
}

@Composable
private fun Chip(text: String, selected: Boolean, onClick: () -> Unit) {
    // RoundedCornerShape(50) is a 50 percent radius, so each chip is drawn as a pill whatever its
    // width.
    Text(text, Modifier.clip(RoundedCornerShape(50)).background(if (selected) LD.cinnabar else LD.paperHi)
        .border(1.dp, if (selected) LD.cinnabar else LD.inkLine, RoundedCornerShape(50)).pressable(onClick)
        .padding(horizontal = 12.dp, vertical = 7.dp),
        color = if (selected) Color.White else LD.ink, fontSize = 13.sp)
}
