/*
 * Collects a birth date, one of twelve two-hour periods (or "unknown") and a gender, then asks the
 * session to create a chart and calls onDone on success. The date lives in three int states that
 * go to the bottom-sheet content as they are, so the date row shows whatever that sheet leaves in
 * them. Hour and gender stay null until tapped, and the submit button is enabled only once both
 * are set and no request is running. WheelPicker is a general snapping wheel that reports the row
 * under its centre band and follows outside changes to its selection, and daysInMonth gives the
 * length of a month.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import live.lifedice.app.data.ApiException
import live.lifedice.app.data.Gender
import live.lifedice.app.data.L
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.Sky
import java.util.Calendar

/**
 * Three-letter English month names in calendar order; index 0 is January, so month m maps to
 * MONTHS_EN[m - 1].
 */
val MONTHS_EN: List<String> = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")

/** Days in a Gregorian month; month is 1..12. */
fun daysInMonth(year: Int, month: Int): Int = when (month) {
    // Leap rule: divisible by 4 but not by 100, or divisible by 400. So 2024 and 2000 give 29, and
    // 1900 gives 28.
    2 -> if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) 29 else 28
    // April, June, September and November have 30 days; every other value, including numbers
    // outside 1..12, reaches else and gets 31.
    4, 6, 9, 11 -> 30
    else -> 31
}

// The twelve two-hour 时辰, each sending an even clock hour that lies inside it (子 = 0, 丑 = 2 … 亥 = 22),
// then "unknown", which sends noon.
private val HOUR_CHOICES: List<HourChoice> = run {
    // zh and py are indexed together by i, so both must keep the same twelve-period order starting
    // at 子.
    val zh = "子丑寅卯辰巳午未申酉戌亥"
    val py = listOf("Zi", "Chou", "Yin", "Mao", "Chen", "Si", "Wu", "Wei", "Shen", "You", "Xu", "Hai")
    (0 until 12).map { i ->
        val from = (i * 2 + 23) % 24
        // from = (i * 2 + 23) % 24 starts each period an hour before its even hour: i = 0 gives
        // 23, so the label reads 23:00–00:59, and i = 1 gives 01:00–02:59. The % 24 on the end
        // hour turns 23 + 1 into 00.
        val range = "%02d:00–%02d:59".format(from, (from + 1) % 24)
        // Each entry carries a Chinese and a pinyin label with the same range text; the unknown
        // entry at index 12 is the only one with known = false.
        HourChoice(i, "${zh[i]}时 · $range", "${py[i]} · $range", i * 2, lateZi = false, known = true)
    } + HourChoice(12, "不知道", "Unknown hour", 12, lateZi = false, known = false)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BirthdayScreen(session: Session, onDone: () -> Unit, onLogin: () -> Unit) {
    // Scope tied to this composition; submit launches the createChart call in it.
    val scope = rememberCoroutineScope()
    val en = L.en
    // Read once and passed to the date sheet.
    val nowYear = remember { Calendar.getInstance().get(Calendar.YEAR) }
    val showDate = remember { mutableStateOf(false) }
    // The default date of 1995-01-01 shows in the date row before the sheet is ever opened.
    val year = remember { mutableIntStateOf(1995) }
    val month = remember { mutableIntStateOf(1) }
    val day = remember { mutableIntStateOf(1) }
    // hour and gender start null; both the button's enabled flag and submit's early returns depend
    // on that.
    var hour by remember { mutableStateOf<HourChoice?>(null) }
    var gender by remember { mutableStateOf<Gender?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // loading drives the button's busy state and also disables it, so a second tap cannot start
    // another request while one runs.
    var loading by remember { mutableStateOf(false) }

    fun submit() {
        // Returns silently if either choice is missing. Otherwise it clears any earlier error and
        // sets loading before launching, and every branch of the coroutine resets loading before
        // it either calls onDone or shows a message.
        val h = hour ?: return
        val g = gender ?: return
        error = null
        loading = true
        scope.launch {
            try {
                // onDone runs only after createChart returns without throwing; any exception skips
                // it.
                session.createChart(year.intValue, month.intValue, day.intValue, h.hourIdx, g)
                loading = false
                onDone()
            } catch (e: ApiException) {
                // An ApiException carries its own user-facing text; every other exception gets a
                // generic network message in the current language.
                loading = false
                error = e.userMessage
            } catch (e: Exception) {
                loading = false
                error = if (L.en) "Couldn't create your character — check your connection" else "角色生成失败,请检查网络"
            }
        }
    }

    // The column scrolls so the card stays reachable on short screens, and systemBarsPadding keeps
    // it clear of the system bars.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        SkyBackground(260.dp)
        Column(
            Modifier.fillMaxSize().systemBarsPadding().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(8.dp))
            SkyHeader("YOUR BIRTH CHART", if (en) "When Were You Born?" else "你生于何时")

            Column(
                Modifier.padding(top = 20.dp).fillMaxWidth().skyCard().padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                FieldLabel(if (en) "Date of birth" else "出生日期")
                // Tapping anywhere on the row opens the date sheet by setting showDate.
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(Sky.R.embed)).background(Sky.embed)
                        .pressable { showDate.value = true }.padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Zero-padded text; for example, year 1995, month 3, day 7 gives 1995-03-07.
                    Text("%04d-%02d-%02d".format(year.intValue, month.intValue, day.intValue),
                        Modifier.weight(1f), color = Sky.ink, fontSize = Sky.T.md, fontWeight = FontWeight.SemiBold)
                    Text("▾", color = Sky.ink2, fontSize = Sky.T.md)
                }

                FieldLabel(if (en) "Birth hour" else "出生时辰")
                // Thirteen choices in rows of two give six full rows plus a last row that holds
                // only the unknown entry.
                HOUR_CHOICES.chunked(2).forEach { pair ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Selection compares the chip's choice with the stored one by equality;
                        // tapping another chip replaces it.
                        pair.forEach { c -> ChoiceChip(c.display, hour == c, Modifier.weight(1f)) { hour = c } }
                        // The spacer takes the empty half, so the lone chip keeps half width
                        // instead of stretching across the row.
                        if (pair.size == 1) Spacer(Modifier.weight(1f))
                    }
                }

                FieldLabel(if (en) "Gender" else "性别")
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    ChoiceChip(if (en) "Male" else "男", gender == Gender.Male, Modifier.weight(1f)) { gender = Gender.Male }
                    ChoiceChip(if (en) "Female" else "女", gender == Gender.Female, Modifier.weight(1f)) { gender = Gender.Female }
                }

                // Shown only after a failed submit; submit clears it when a new attempt starts.
                error?.let { SkyError(it) }
                Spacer(Modifier.height(4.dp))
                SkyButton(if (en) "Reveal my character" else "揭晓我的角色", loading,
                    enabled = hour != null && gender != null && !loading) { submit() }
            }

            Spacer(Modifier.height(14.dp))
            SkyFootLink(if (en) "Already have an account?" else "已经有账号?", if (en) "Log in" else "登录", onLogin)
            Spacer(Modifier.height(28.dp))
        }
    }

    // The sheet exists only while showDate is true; its dismiss sets it back to false.
    if (showDate.value) {
        // skipPartiallyExpanded opens the sheet at full height straight away.
        ModalBottomSheet(
            onDismissRequest = { showDate.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Sky.paper,
        ) {
            // Receives the same state holder objects, so any changes made inside apply directly to
            // this screen's date row and submit.
            BirthdaySheetContent(en, showDate, nowYear, year, month, day)
        }
    }
}

@Composable
private fun FieldLabel(text: String) {
    Text(text, color = Sky.ink, fontSize = Sky.T.body, fontWeight = FontWeight.SemiBold)
}

@Composable
private fun ChoiceChip(text: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Selected chips get a tinted cinnabar fill, a cinnabar border and semibold text; unselected
    // chips use the embed fill and line border. pressable comes before padding, so the padded area
    // is also tappable.
    Box(
        modifier.clip(RoundedCornerShape(Sky.R.chip))
            .background(if (selected) Sky.cinnabar.copy(alpha = 0.12f) else Sky.embed)
            .border(1.dp, if (selected) Sky.cinnabar else Sky.line, RoundedCornerShape(Sky.R.chip))
            .pressable(onClick).padding(horizontal = 8.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = if (selected) Sky.cinnabar else Sky.ink, fontSize = Sky.T.sm,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal, textAlign = TextAlign.Center)
    }
}

/** Bottom-sheet header: title and subtitle on the left, "Done" on the right. */
@Composable
fun SheetHeader(title: String, subtitle: String, onClose: () -> Unit) {
    // The title column takes weight 1, which leaves Done at its natural width on the right;
    // tapping Done calls onClose.
    Row(Modifier.fillMaxWidth().padding(start = 24.dp, end = 12.dp, top = 4.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = Sky.ink, fontSize = Sky.T.lg, fontWeight = FontWeight.Bold)
            Text(subtitle, color = Sky.ink2, fontSize = Sky.T.sm)
        }
        Text(if (L.en) "Done" else "完成", Modifier.pressable(onClose).padding(12.dp),
            color = Sky.cinnabar, fontSize = Sky.T.md, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Snapping wheel: pad blank rows above and below let every item reach the middle row, and the
 * item in the middle row is reported through onSelect while it scrolls.
 */
@Composable
fun WheelPicker(items: List<String>, selected: Int, onSelect: (Int) -> Unit, modifier: Modifier = Modifier) {
    // pad blank rows sit on each side; with pad = 2 the wheel is five rows tall and the middle row
    // is the selection band.
    val pad = 2
    val itemHeight = 40.dp
    // last is 0 for an empty list, so coerceIn always gets a valid range.
    val last = maxOf(items.size - 1, 0)
    // Starting with selected as the first visible index puts that item in the middle row when the
    // wheel first shows.
    val state = rememberLazyListState(initialFirstVisibleItemIndex = selected.coerceIn(0, last))
    // Half a row in pixels depends on density; for example, 40dp at density 2.0 is 80px, so halfPx
    // is 40.
    val halfPx = with(LocalDensity.current) { itemHeight.toPx() / 2 }
    // Kept as updated state so the remembered derivedStateOf reads the current size, even though
    // it is keyed only on halfPx.
    val lastIdx = rememberUpdatedState(last)
    // The top visible row plus pad is the middle row, so its item index is the first visible index.
    val centered = remember(halfPx) {
        derivedStateOf {
            // Once the list has scrolled past half a row, the next item is nearer the band. First
            // visible 5 with offset 50px and halfPx 40 gives 6, while offset 30px stays at 5.
            val next = if (state.firstVisibleItemScrollOffset > halfPx) 1 else 0
            (state.firstVisibleItemIndex + next).coerceIn(0, lastIdx.value)
        }
    }
    // onSelect is read through updated state, so the collector started once per list state always
    // calls the newest callback.
    val report = rememberUpdatedState(onSelect)
    // snapshotFlow emits its first value at once and then only when centered changes, so onSelect
    // hears the starting index as well as each new one.
    LaunchedEffect(state) { snapshotFlow { centered.value }.collect { report.value(it) } }
    // Follows a selection changed from outside (e.g. the day clamped by a new month).
    LaunchedEffect(selected, items.size) {
        // Skips while the user is scrolling so it does not fight a drag. It also skips
        // out-of-range indices and values already centred, which avoids a redundant jump.
        if (!state.isScrollInProgress && selected in items.indices && selected != centered.value) state.scrollToItem(selected)
    }

    // The height is five rows. The band box is centred by contentAlignment and drawn before the
    // list, so items scroll over it.
    Box(modifier.height(itemHeight * (2 * pad + 1)), contentAlignment = Alignment.Center) {
        Box(Modifier.fillMaxWidth().height(itemHeight).background(Sky.tile, RoundedCornerShape(Sky.R.chip)))
        LazyColumn(Modifier.fillMaxSize(), state = state, flingBehavior = rememberSnapFlingBehavior(state)) {
            // Builds items.size + 2 * pad rows, so 31 days give 35 rows; WheelPickerItem receives
            // the row index together with pad, items and centered.
            items(items.size + 2 * pad) { i -> WheelPickerItem(i, pad, itemHeight, items, centered) }
        }
    }
}
