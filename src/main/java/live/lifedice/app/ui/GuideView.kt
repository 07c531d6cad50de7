/*
 * Renders the guide area: a hub that lists the five fixed volumes in VOLS, a per-volume reader
 * opened in a bottom sheet, and the gold and seal decorations both use. GuideView fetches which
 * volumes the current chart owns and keeps that result in one MutableState. The same state drives
 * each row's owned badge and the unlock entry, and is passed to GuideSheetContent. VolumeReader
 * posts the volume key to the report endpoint and decodes the reply into a GData case. Members see
 * full sections; others see a teaser plus a veil card with locked-item counts from sealedNote.
 * Refetches happen by bumping integer counters used as LaunchedEffect keys (billingReload in the
 * hub, cast in the reader), and the process-wide sealSeen set makes the seal-break overlay play
 * once per volume key.
 */
package live.lifedice.app.ui

/**
 * The Codex — the GUIDE surface: the Contents shelf (tome rows), the Volume reader, the Veil card,
 * the Manifest rows, and the Seal-break overlay with its gold components.
 */

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import live.lifedice.app.data.Analytics
import live.lifedice.app.data.BillingMe
import live.lifedice.app.data.CalendarReport
import live.lifedice.app.data.DestinyReport
import live.lifedice.app.data.GuideColdRead
import live.lifedice.app.data.HealthReport
import live.lifedice.app.data.L
import live.lifedice.app.data.LoveLockedCounts
import live.lifedice.app.data.LoveReport
import live.lifedice.app.data.MonthlyOutlook
import live.lifedice.app.data.Net
import live.lifedice.app.data.ProsperityLockedCounts
import live.lifedice.app.data.ProsperityReport
import live.lifedice.app.data.Session
import live.lifedice.app.data.volAccess
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/**
 * One tappable shelf row for a volume: rail, sigil, numeral and name, an animated number plate, a
 * hook or tag line, and a features line ending in either an owned badge or a wax seal.
 */
@Composable
private fun TomeRow(vol: GuideVol, legendary: Boolean, tag: String?, onClick: () -> Unit) {
    // Read once per composition; every text accessor on vol takes this flag to pick English or
    // Chinese.
    val isEn = L.en
    // Odometer: the big number rolls up once the row is first composed.
    var numShown by remember { mutableStateOf(false) }
    // numProg goes from 0 to 1 over 700 ms once numShown flips, and the plate shows (bigNum *
    // numProg) truncated; for bigNum 30, progress 0.5 shows 15 and the final frame shows 30.
    val numProg by animateFloatAsState(
        if (numShown) 1f else 0f, tween(700), label = "num",
    )
    // Keyed on Unit, so it runs once each time the row enters composition; the first frame still
    // draws 0 because numShown starts false.
    LaunchedEffect(Unit) { numShown = true }
    // Clip comes before background and border, so the paper gradient and the accent border at 30%
    // alpha both follow the same 15dp rounded corners.
    Box(
        Modifier.fillMaxWidth().pressable(onClick).clip(RoundedCornerShape(15.dp))
            .background(Brush.verticalGradient(listOf(LD.paperHi, LD.paperDeep)))
            .border(1.dp, vol.accent.copy(alpha = 0.3f), RoundedCornerShape(15.dp)),
    ) {
        // Colored binding rail — the volume's color identity
        Box(
            Modifier.fillMaxHeight().width(4.dp)
                .background(vol.accent.copy(alpha = 0.85f))
                .align(Alignment.CenterStart),
        )
        // The 18dp start padding keeps the content clear of the 4dp binding rail drawn at the left
        // edge.
        Row(
            Modifier.fillMaxWidth().padding(start = 18.dp, top = 13.dp, end = 12.dp, bottom = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(13.dp),
        ) {
            // At 52dp, GuideSigil sizes its glyph to 52 * 0.46 = 23.92sp.
            GuideSigil(vol.sigil, vol.accent, 52.dp)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The numeral stays at its natural width; the name below takes weight(1f), so
                    // the number plate is pushed to the row's end.
                    Text(vol.rnT(isEn), color = vol.accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
                    // weight(1f) makes the name absorb all leftover width between the numeral and
                    // the 42dp plate.
                    Text(vol.nameT(isEn), color = LD.ink, fontSize = 16.5.sp, fontWeight = FontWeight.SemiBold,
                        fontFamily = serif, modifier = Modifier.weight(1f))
                    // Big number plate
                    Column(
                        Modifier.size(42.dp, 38.dp)
                            .background(vol.accent.copy(alpha = 0.1f), CircleShape)
                            .border(0.75.dp, vol.accent.copy(alpha = 0.3f), CircleShape),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // Odometer roll-up to the final number
                        Text(
                            "${(vol.bigNum * numProg).toInt()}", color = LD.ink,
                            fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = serif, lineHeight = 16.sp,
                            style = LocalTextStyle.current.copy(platformStyle = PlatformTextStyle(includeFontPadding = false)),
                        )
                        // Both plate lines drop platform font padding and use tight line heights,
                        // so the number and its 7.5sp unit sit close together inside the 38dp-tall
                        // plate.
                        Text(vol.numUnitT(isEn), color = LD.inkMute, fontSize = 7.5.sp, lineHeight = 9.sp,
                            style = LocalTextStyle.current.copy(platformStyle = PlatformTextStyle(includeFontPadding = false)))
                    }
                }
                // tag is the per-volume hook from GuideView's hooks map; when present it replaces
                // the static hook text and is cut to one line.
                if (tag != null) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                        // Small accent diamond marking the text as a line built for this user.
                        Text("◈", color = vol.accent, fontSize = 9.sp)
                        // maxLines = 1 keeps a long fetched hook from growing the row.
                        Text(tag, color = LD.inkSoft, fontSize = 12.5.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                    }
                } else {
                    // Fallback when no fetched hook exists for this key, with no line limit.
                    Text(vol.hookT(isEn), color = LD.inkSoft, fontSize = 12.5.sp, lineHeight = 17.sp)
                }
                // Bottom line: features text with weight(1f) on the left, status mark on the
                // right.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Single line, so a long feature list is truncated instead of pushing the
                    // status mark off the row.
                    Text(vol.featuresT(isEn), color = LD.inkMute, fontSize = 10.5.sp, maxLines = 1,
                        modifier = Modifier.weight(1f))
                    // legendary is the canRead result passed in by GuideView, so an owned volume
                    // gets the gilded badge plus an arrow and an unowned one gets the wax seal.
                    if (legendary) {
                        // A gilded circular badge
                        Box(
                            Modifier.size(22.dp)
                                .border(1.2.dp, Brush.linearGradient(listOf(LD.goldLit, LD.gold, LD.goldDark)), CircleShape),
                            contentAlignment = Alignment.Center,
                        ) { Text("启", color = LD.legendaryGold, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif) }
                        // Arrow shown only in the owned branch, in the volume's accent color.
                        Text("›", color = vol.accent, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    } else {
                        // 26dp seal, so WaxSeal sizes its lock glyph to 26 * 0.42 = 10.92sp.
                        WaxSeal(26.dp)
                    }
                }
            }
        }
    }
}

/** 圓形徽記：金色描邊的圓底，內圈細框，中央為符號。 */
@Composable
fun GuideSigil(glyph: String, color: Color, size: Dp) {
    // Clip, then paper background, then a gold border at 55% alpha; all three share CircleShape so
    // the disc and its ring line up.
    Box(Modifier.size(size).clip(CircleShape).background(LD.paperHi)
        .border(1.2.dp, LD.gold.copy(alpha = .55f), CircleShape),
        contentAlignment = Alignment.Center) {
        // The inner ring is 7dp smaller than the outer one, leaving a 3.5dp gap on each side; at
        // 60dp it is 53dp wide.
        Box(Modifier.size(size - 7.dp).clip(CircleShape).border(.7.dp, color.copy(alpha = .4f), CircleShape))
        // The glyph's font size is 46% of the dp value used as sp, so the symbol scales with the
        // badge: 52dp gives 23.92sp and 60dp gives 27.6sp.
        Text(glyph, color = color, fontSize = (size.value * .46f).sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
    }
}

/** 蠟封：朱紅漸層圓底，中央為鎖頭符號。 */
@Composable
private fun WaxSeal(size: Dp) {
    // Vermilion vertical gradient clipped to a circle; the lock glyph is 42% of the size, used as
    // sp.
    Box(Modifier.size(size).clip(CircleShape)
        .background(Brush.verticalGradient(listOf(LD.cinnabar, LD.cinnabarDeep))),
        contentAlignment = Alignment.Center) {
        // Carries no color, so the emoji draws with its own glyph colors.
        Text("🔒", fontSize = (size.value * .42f).sp)
    }
}

// 已拆过封印的卷（按 key 记）
internal val sealSeen = mutableSetOf<String>()

/**
 * Full reader for one volume. It fetches the volume's report again each time cast changes and
 * shows a spinner, an error line or the content, plus a first-visit seal overlay, a close button
 * and a paywall sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun VolumeReader(session: Session, vol: GuideVol, isMember: Boolean, onReport: () -> Unit = {}, onBack: () -> Unit) {
    // Language flag read once per composition and passed to every text accessor below.
    val en = L.en
    // null covers both "not loaded yet" and "request or decode failed"; loading tells the two
    // apart.
    var data by remember { mutableStateOf<GData?>(null) }
    var loading by remember { mutableStateOf(true) }
    // Refetch counter: the paywall sheet's reload callback increments it, which restarts the fetch
    // effect keyed on (vol.key, cast).
    var cast by remember { mutableIntStateOf(0) }
    // Only the initial value comes from sealSeen; after that, revealed changes only through the
    // overlay's onDone callback.
    var revealed by remember { mutableStateOf(vol.key in sealSeen) }   // 本卷封印是否已拆
    // Paywall sheet toggle; the veil card's unlock button sets it true, and VolumeSheetBody's
    // close callback sets it false.
    var sheet by remember { mutableStateOf(false) }

    // Fires once per volume key, not on refetches caused by cast.
    LaunchedEffect(vol.key) { Analytics.track("v2_guide_open", vol.key) }
    // cast 变化时重新拉取
    LaunchedEffect(vol.key, cast) {
        // Set before every fetch, including refetches, so old content is replaced by the spinner
        // until the new result arrives.
        loading = true
        // Any exception from the request or from decoding leaves data null, which the UI shows as
        // the error line.
        data = try {
            // The volume key is sent as reportSection in a POST body, with the session token for
            // auth.
            val raw = Net.requestRaw("/api/report", "POST",
                mapOf("reportSection" to vol.key), token = session.authToken)
            // The report type is picked by key; any key other than the four named ones, including
            // destiny, is decoded as DestinyReport.
            val j = Net.json
            when (vol.key) {
                "health" -> GData.Hea(j.decodeFromString<HealthReport>(raw))
                "calendar" -> GData.Cal(j.decodeFromString<CalendarReport>(raw))
                "love" -> GData.Lov(j.decodeFromString<LoveReport>(raw))
                "prosperity" -> GData.Pros(j.decodeFromString<ProsperityReport>(raw))
                else -> GData.Des(j.decodeFromString<DestinyReport>(raw))
            }
        } catch (e: Exception) { null }
        // Cleared only after data has been assigned, so the UI never shows the error line while a
        // fetch is still running.
        loading = false
    }

    // Local copy of the delegated state, so the when branches below can smart-cast d to each GData
    // case.
    val d = data
    // The membership flag from the decoded report wins; the isMember parameter is used only while
    // d is null or reports no flag.
    val member = d?.isMember ?: isMember

    // Stacking order inside this Box: scrolling content first, the seal overlay above it, the
    // close button on top.
    Box(Modifier.fillMaxWidth()) {
        // Padding is applied after verticalScroll, so it insets the scrolled content instead of
        // the scroll viewport.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp).padding(bottom = 30.dp)
                .padding(top = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // Extra top gap before the header, added on top of the column's 18dp spacing.
            Spacer(Modifier.height(6.dp))
            // 封印行 + 卷首
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // 60dp sigil, so the glyph size is 60 * 0.46 = 27.6sp.
                GuideSigil(glyph = vol.sigil, size = 60.dp, color = vol.accent)
                Text(vol.rnT(en), color = vol.accent, fontSize = 10.5.sp, fontWeight = FontWeight.Medium, letterSpacing = 2.sp)
                Text(vol.nameT(en), color = LD.ink, fontSize = 24.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
                // Short gold divider under the volume title.
                GoldRule(Modifier.width(92.dp).padding(top = 2.dp))
            }
            // 冷读
            if (loading) { Box(Modifier.fillMaxWidth().padding(vertical = 40.dp), Alignment.Center) { DieMark(38.dp) } }
            else if (d == null) Text(if (en) "Something went wrong" else "出了点问题,请稍后重试", color = LD.inkSoft, fontSize = 13.sp)
            else {
                // The cold read shows for members and non-members alike, whenever the report
                // carries one.
                d.cold?.let { ColdReadBlock(it, vol.accent) }

                // Members get the full section renderer for the decoded case; this when covers all
                // five GData cases.
                if (member) {
                    // No else branch here, so this when covers exactly the five GData cases
                    // decoded above.
                    when (d) {
                        is GData.Hea -> HealthSections(d.r, vol.accent)
                        is GData.Lov -> LoveSections(d.r, vol.accent)
                        is GData.Pros -> ProsperitySections(d.r, vol.accent)
                        is GData.Cal -> CalendarSections(d.r, vol.accent)
                        is GData.Des -> DestinySections(d.r, vol.accent)
                    }
                } else {
                    // —— 免费：一段无锁原文 ——
                    d.teaser?.takeIf { it.isNotEmpty() }?.let { t ->
                        Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(13.dp))
                            .background(LD.gold.copy(alpha = 0.06f))) {
                            // A fixed 96dp gold bar centered on the card's left edge, whatever the
                            // height of the teaser text.
                            Box(Modifier.width(3.dp).height(96.dp).clip(RoundedCornerShape(2.dp))
                                .background(Brush.verticalGradient(listOf(LD.goldLit, LD.gold, LD.goldDark)))
                                .align(Alignment.CenterStart))
                            // 14dp padding on all sides keeps the text clear of the 3dp gold bar.
                            Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                // Vermilion label marking the quote as a sample of member text.
                                Text(if (en) "📜 MEMBER TEXT · PREVIEW" else "📜 会员正文 · 试读",
                                    color = LD.cinnabar, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                                // The teaser is passed through gStrip, wrapped in corner brackets
                                // and given a trailing ellipsis, so it reads as a quote that is
                                // cut short.
                                Text("「" + gStrip(t) + "……」", color = LD.ink,
                                    fontSize = 15.sp, fontFamily = serif, lineHeight = 25.sp)
                                // Muted closing line under the quote, inviting the full reading.
                                Text(if (en) "The rest reads best with the whole scroll open." else "往后的,得见了全盘才好细说。",
                                    color = LD.inkMute, fontSize = 11.5.sp)
                            }
                        }
                    }
                    // Extra free content depends on the case: love and destiny get their free
                    // teasers, calendar renders the same CalendarSections as the member path, and
                    // health and prosperity add nothing here.
                    when (d) {
                        is GData.Lov -> LoveFreeTeaser(d.r, vol.accent)
                        is GData.Des -> DestinyFreeTeaser(d.r, vol.accent)
                        is GData.Cal -> CalendarSections(d.r, vol.accent)
                        else -> {}
                    }
                    // 会员遮幕：点击打开弹窗
                    GuideVeilCard(vol, sealedNote(d, en), onUnlock = { sheet = true })
                }
            }
        }

        // —— 开卷拆封（首次进卷才演，出现在卷章之上）——
        if (!revealed) {
            // The overlay is composed only while revealed is false; its onDone records the key, so
            // any later reader of this volume starts revealed.
            SealBreakOverlay(vol.accent, vol.sigil) {
                // Added before revealed flips, so the set already holds the key when the overlay
                // leaves composition.
                sealSeen.add(vol.key)
                // Flipping this drops the overlay from composition on the next recomposition.
                revealed = true
            }
        }

        // 关闭
        Box(Modifier.align(Alignment.TopEnd).padding(top = 2.dp, end = 6.dp).size(44.dp).pressable(onBack), contentAlignment = Alignment.Center) {
            // Drawn after the overlay inside the Box, so the 44dp close target stays on top and
            // tappable while the seal animation runs.
            Text("✕", color = LD.inkSoft, fontSize = 16.sp)
        }
    }

    // Composed outside the Box, so the sheet is not clipped or laid out by the reader's column.
    if (sheet) {
        // skipPartiallyExpanded opens the sheet fully instead of stopping at half height.
        ModalBottomSheet(onDismissRequest = { sheet = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = LD.paper) {
            // onClose hides the sheet; the trailing lambda increments cast, which restarts the
            // fetch effect so a completed purchase shows up in the reader.
            VolumeSheetBody(session, vol, onReport, { sheet = false }) { cast++ }
        }
    }
}

// ── 冷读段落:读自八字的钩子句(最多 3 句)+ 签名 ──
@Composable
private fun ColdReadBlock(read: GuideColdRead, accent: Color) {
    // Language flag, used for the header text and its letter spacing.
    val en = L.en
    // The tint is the volume accent at 5% alpha, so each cold-read card is colored to match its
    // volume.
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(accent.copy(alpha = 0.05f)).padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Letter spacing differs by language: 1.8sp for the English header and 3sp for the Chinese
        // one.
        Text(
            if (en) "DRAWN FROM YOUR CHART" else "读自你的八字",
            color = accent.copy(alpha = 0.85f), fontSize = 9.5.sp, fontWeight = FontWeight.Medium,
            letterSpacing = if (en) 1.8.sp else 3.sp,
        )
        // A null hooks list renders no lines; with five hooks only the first three are shown, each
        // passed through gStrip.
        for (h in (read.hooks ?: emptyList()).take(3)) {
            Text(
                gStrip(h),
                color = LD.ink, fontSize = 15.sp, fontFamily = serif, textAlign = TextAlign.Center,
                lineHeight = 25.sp,
            )
        }
        // Skipped when the signature is null or empty, so no lone dash is drawn.
        read.signature?.takeIf { it.isNotEmpty() }?.let {
            Text("— $it", color = LD.inkMute, fontSize = 11.5.sp)
        }
    }
}

// 锁定内容的数量提示(只给数量,不透露内容);无锁定时为 null。
private fun sealedNote(d: GData, en: Boolean): String? {
    // Builds a count-only hint of what is locked, for the veil card. Only calendar, love and
    // prosperity can produce one; health and destiny always return null, and null makes
    // GuideVeilCard omit the line.
    when (d) {
        is GData.Cal -> {
            // A null calendar counts as an empty list, giving 0 and so null.
            val calendar: List<MonthlyOutlook> = d.r.calendar ?: emptyList()
            // Only months whose locked is exactly true are counted; false and null are not. With 9
            // of 12 months locked, the English note reads "9 monthly readings sealed".
            val n = calendar.count { it.locked == true }
            if (n > 0) {
                return if (en) "$n monthly readings sealed" else "全年还有 $n 个月详批上锁"
            }
            return null
        }
        is GData.Lov -> {
            // The elvis return exits sealedNote with null when the report has no locked counts.
            val counts: LoveLockedCounts = d.r.lockedCounts ?: return null
            // Each count is added only when non-null and above zero, in fixed order. fateYears 3,
            // peachCalendar 0 and warningYears 2 give "Computed for you: 3 fate years · 2 caution
            // years — sealed".
            val parts = buildList {
                counts.fateYears?.takeIf { it > 0 }?.let {
                    add(if (en) "$it fate years" else "$it 个正缘旺年")
                }
                counts.peachCalendar?.takeIf { it > 0 }?.let {
                    add(if (en) "a $it-month peach calendar" else "$it 个月桃花日历")
                }
                counts.warningYears?.takeIf { it > 0 }?.let {
                    add(if (en) "$it caution years" else "$it 个感情警戒年")
                }
            }
            // All counts missing or zero produce no note.
            if (parts.isEmpty()) return null
            // Both languages join the parts with " · "; only the lead-in and closing words differ.
            return if (en) {
                "Computed for you: " + parts.joinToString(" · ") + " — sealed"
            } else {
                "已为你算出 " + parts.joinToString(" · ") + " —— 上锁"
            }
        }
        is GData.Pros -> {
            // Same rule as the love case: with no lockedCounts object there is no note.
            val counts: ProsperityLockedCounts = d.r.lockedCounts ?: return null
            // Four optional counts, in fixed order; a part is added only for a non-null count
            // above zero.
            val parts = buildList {
                counts.goldenYearsFuture?.takeIf { it > 0 }?.let {
                    add(if (en) "$it future golden years" else "$it 个未来黄金年")
                }
                counts.annualCurveYears?.takeIf { it > 0 }?.let {
                    add(if (en) "a $it-year curve" else "$it 年财业曲线")
                }
                counts.fiveYearPlan?.takeIf { it > 0 }?.let {
                    add(if (en) "a $it-year plan" else "$it 年逐年攻略")
                }
                // The count only switches this part on; the text always says 12 stages, whatever
                // positive value arrives.
                counts.twelveStages?.takeIf { it > 0 }?.let {
                    add(if (en) "12 life stages" else "十二运阶段")
                }
            }
            // No qualifying count means no note line on the veil card.
            if (parts.isEmpty()) return null
            // Same wrapping as the love case, around this case's parts.
            return if (en) {
                "Computed for you: " + parts.joinToString(" · ") + " — sealed"
            } else {
                "已为你算出 " + parts.joinToString(" · ") + " —— 上锁"
            }
        }
        else -> return null
    }
}

/**
 * Draws one manifest line of the veil card: a title, then a locked placeholder shaped by the row's
 * subtype.
 */
@Composable
private fun ManifestRowView(row: ManifestRow) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // This when has no else branch, so it compiles only because MRedact, MSkel and MChart
        // cover every ManifestRow.
        val title = when (row) {
            is MRedact -> row.title
            is MSkel -> row.title
            is MChart -> row.title
        }
        // The title is drawn the same way for all three row kinds.
        Text(title, color = LD.inkSoft, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        // Placeholder per kind: a redacted sentence, skeleton bars, or a locked chart.
        when (row) {
            is MRedact -> Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Shows the visible prefix, then a 56dp gold block where the hidden words would
                // be, then the suffix only when it is non-empty.
                Text(row.prefix, color = LD.inkSoft, fontSize = 13.sp)
                // Fixed 56dp width, whatever the length of the hidden text.
                GoldBlock(56.dp)
                // Most manifest rows in VOLS have an empty suffix, so this check usually skips the
                // third text.
                if (row.suffix.isNotEmpty()) {
                    Text(row.suffix, color = LD.inkSoft, fontSize = 13.sp)
                }
            }
            is MSkel -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Draws n full-width bars plus one shorter 190dp bar to suggest a paragraph
                // ending; n = 2 gives three bars.
                repeat(row.n) { GoldBar(Modifier.fillMaxWidth()) }
                GoldBar(Modifier.width(190.dp))
            }
            is MChart -> ChartSkeletonBox()
        }
    }
}

/** 脱敏底图：金色折线 + 锁 */
@Composable
private fun ChartSkeletonBox() {
    // Tinted 56dp frame with the same 8dp corners for clip and border; the Canvas and lock are
    // centered inside it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(LD.gold.copy(alpha = 0.06f))
            .border(0.75.dp, LD.gold.copy(alpha = 0.30f), RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // The canvas is 40dp tall with 10dp side padding, so the line stays inside the frame's
        // rounded edges.
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .padding(horizontal = 10.dp),
        ) {
            // Six fixed heights as fractions of the canvas height, from 0 at the bottom to 1 at
            // the top.
            val hatch = listOf(0.32f, 0.55f, 0.42f, 0.72f, 0.58f, 0.88f)
            val path = Path()
            // Points are spread evenly: x = width * i / 5. On a 300px width they fall at 0, 60,
            // 120, 180, 240 and 300.
            hatch.forEachIndexed { i, n ->
                val x = size.width * i / (hatch.size - 1)
                // Canvas y grows downward, so the fraction is inverted; 0.88 lands 12% below the
                // top.
                val y = size.height * (1f - n)
                // The first point starts the path and each later point adds a straight segment.
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            // 2dp stroke with round caps and a left-to-right gold gradient.
            drawPath(
                path,
                Brush.horizontalGradient(listOf(LD.goldLit, LD.gold, LD.goldDark)),
                style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round),
            )
        }
        // Drawn after the Canvas inside the centered Box, so the lock sits over the middle of the
        // line.
        Text("🔒", fontSize = 11.sp)
    }
}

/** 金色锁字块 */
@Composable
private fun GoldBlock(width: Dp) {
    // Fixed 16dp height with a 3dp rounded gold gradient; the width comes from the caller (56dp in
    // manifest rows).
    Box(
        modifier = Modifier
            .width(width)
            .height(16.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(
                Brush.linearGradient(listOf(LD.goldLit, LD.gold, LD.goldDark)),
            )
            .border(0.5.dp, LD.goldDark.copy(alpha = 0.5f), RoundedCornerShape(3.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // Small 8sp lock centered in the block.
        Text("🔒", fontSize = 8.sp)
    }
}

/** 金色条脚手架 */
@Composable
private fun GoldBar(modifier: Modifier) {
    // The caller's modifier comes first, so it decides the width while this bar fixes height 9dp
    // and the muted gold fill.
    Box(
        modifier = modifier
            .height(9.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(LD.goldDark.copy(alpha = 0.28f)),
    )
}

/**
 * The five volumes in shelf order; GuideView draws one TomeRow per entry in this order. Each key
 * also picks the report type in VolumeReader and is passed to volAccess, SkuPrice.vol and
 * Analytics. The calendar key is special-cased in GuideVeilCard with membership wording and
 * pricing.
 */
val VOLS: List<GuideVol> = listOf(
    GuideVol("calendar", "壹", "I", "命运之轮", "Wheel of Fortune", 12, "月运势", "Months", "轮",
        LD.gold,
        "流年流月的起落 —— 何时进、何时守。",
        "The ebb and flow of your years — when to advance, when to hold.",
        "每月运势 · 宜做/慎做 · 好运色/方位/好运日",
        "Monthly outlook · do & avoid · lucky color/direction/days",
        listOf(
            MRedact("本月该抓什么", "本月你最该抓住的是", ""),
            MSkel("逐月宜做 · 慎做", 2),
            MRedact("好运色 · 方位 · 好运日", "本月你的好运色是", ""),
        ),
        listOf(
            MRedact("What to seize this month", "This month, your top move is", ""),
            MSkel("Monthly do's · don'ts", 2),
            MRedact("Lucky color · direction · days", "Your lucky color this month is", ""),
        ),
        ),
    GuideVol("prosperity", "贰", "II", "黄金圣殿", "The Golden Hall", 30, "年财业", "Years", "财",
        LD.dimWealth,
        "财之所聚、所散与所守 —— 你的黄金年份。",
        "Where your wealth gathers, scatters, and holds — your golden years.",
        "旺财·旺事业三星共振 · 你的黄金年份(财年/事业年)",
        "Wealth & career resonance · your golden years",
        listOf(
            MRedact("求财本命路径", "你最该走的求财路是", ""),
            MChart("未来十五年 财富 · 事业 曲线"),
            MRedact("你的黄金年份", "你的财运高峰落在", "年"),
        ),
        listOf(
            MRedact("Your wealth path", "The money road meant for you is", ""),
            MChart("15-year wealth · career curve"),
            MRedact("Your golden years", "Your wealth peak lands in", ""),
        ),
        ),
    GuideVol("love", "叁", "III", "姻缘卷", "The Love Scroll", 6, "维姻缘", "Facets", "缘",
        LD.cinnabar,
        "谁与你相生、相克、相守 —— 心之所归。",
        "Who nourishes, clashes, and stays — where the heart rests.",
        "配偶星画像 · 正缘年份 · 桃花日历 · 识缘避坑",
        "Spouse profile · fate years · peach calendar · find & avoid",
        listOf(
            MRedact("配偶星画像", "你的另一半最可能是", "的人"),
            MRedact("正缘年份时间轴", "你的正缘最可能出现在", "年"),
            MSkel("桃花日历 · 识缘避坑", 2),
        ),
        listOf(
            MRedact("Spouse profile", "Your other half is most likely someone", ""),
            MRedact("Fate-year timeline", "Your true match most likely arrives in", ""),
            MSkel("Peach-blossom calendar · find & avoid", 2),
        ),
        ),
    GuideVol("health", "肆", "IV", "生命之泉", "The Spring of Life", 30, "年健康", "Years", "泉",
        LD.jade,
        "身体的强处与隐患 —— 该养什么、防什么。",
        "Your body's strengths and hidden risks — what to nurture and guard.",
        "终生薄弱区 · 健康预警时间轴 · 调养处方",
        "Weak zones · alert timeline · your regimen",
        listOf(
            MRedact("终生薄弱区", "你这辈子最该护的是", ""),
            MRedact("健康预警时间轴", "要重点防护的是", "年前后"),
            MRedact("对症调养处方", "为你开的调养方向是", ""),
        ),
        listOf(
            MRedact("Lifelong weak spots", "What you most need to guard is", ""),
            MRedact("Health alert timeline", "The years to watch are around", ""),
            MRedact("Your regimen", "The regimen written for you is", ""),
        ),
        ),
    GuideVol("destiny", "伍", "V", "大运预言", "The Prophecy", 80, "年大运", "Years", "谶",
        LD.dimWisdom,
        "过去 / 当前 / 未来三段大运 —— 一句谶语。",
        "Past, present and future luck cycles — a single prophecy.",
        "过去/当前/未来三段大运 · 最旺十年 · 人生节点",
        "Past/now/next cycles · strongest decades · milestones",
        listOf(
            MRedact("当前这步大运", "你正走的这步大运是", ""),
            MSkel("三段大运剧本 · 宜忌 · 人生节点", 2),
            MRedact("你最旺的十年", "你这辈子最旺的十年在", "岁"),
        ),
        listOf(
            MRedact("Your current luck cycle", "The cycle you're walking now is", ""),
            MSkel("Three pillar scripts · do & avoid · milestones", 2),
            MRedact("Your strongest decade", "Your strongest decade falls at age", ""),
        ),
        ),
)

/**
 * Hub screen: fetches billing with retries and again on resume, loads and caches hook lines, lists
 * the volumes, and manages the volume, paywall and celebration overlays through shared
 * MutableStates.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GuideView(session: Session, onNeedsChart: () -> Unit) {
    // Language flag used for the static header, unlock and footer texts.
    val en = L.en

    // 后端权威:当前命盘已购哪些卷。null = 拉取中或失败,按未购处理。
    val billing = remember { mutableStateOf<BillingMe?>(null) }
    // 计数器作 LaunchedEffect key:加一即重拉 billing。
    val billingReload = remember { mutableIntStateOf(0) }
    // 当前打开的卷(底部抽屉);null = 未开。
    val openVol = remember { mutableStateOf<GuideVol?>(null) }
    // 付费抽屉开关;点解锁行打开,关闭或 PaywallSheet 完成回调时收起。
    val hubPaywall = remember { mutableStateOf(false) }
    // 各卷钩子文案,缓存在 GuideHubHooks。
    val hooks = remember { mutableStateOf(GuideHubHooks.cache) }
    // 新得商品的 sku,庆祝动效进行中;null = 无。
    val celebrate = remember { mutableStateOf<String?>(null) }

    // 权益已到且每卷都可读
    val allOwned = billing.value != null && VOLS.all { canRead(billing, it) }

    // 拉取当前命盘的已购卷权益,最多尝试三次,间隔递增;失败时按未购处理。
    LaunchedEffect(billingReload.intValue) {
        // Snapshot taken before fetching, so inferPurchasedSku can compare old and new ownership
        // after this reload.
        val before = billing.value
        // Up to three attempts. A failed attempt waits 1.5 s, 3 s, then 4.5 s (the last wait
        // happens even after the final failure), so a full failure takes about 9 s.
        for (i in 0..2) {
            val me =
                try {
                    // Read inside the attempt, so each retry uses the session's token at that
                    // moment.
                    val authToken = session.authToken
                    Net.json.decodeFromString(
                        BillingMe.serializer(),
                        Net.requestRaw("/api/billing/me", "GET", null, authToken),
                    )
                } catch (e: CancellationException) {
                    // A newer reload replaced this one: stop without touching billing.
                    throw e
                } catch (e: Exception) {
                    // Any other exception, whether from the request or from decoding, counts as a
                    // failed attempt.
                    null
                }
            // Each attempt writes its result, so a failure sets billing back to null; during that
            // time every row reads as unowned and the unlock entry is hidden.
            billing.value = me
            // Stops retrying at the first decoded response.
            if (billing.value != null) break
            delay(1_500L * (i + 1))
        }
        // 购前购后比对:新得商品则收起抽屉,放庆祝动效。
        billing.value?.let { inferPurchasedSku(before, it) }?.let {
            // A new purchase was found: close the volume sheet and the hub paywall first, so the
            // celebration is not covered by a sheet.
            openVol.value = null
            hubPaywall.value = false
            celebrate.value = it
        }
    }
    // 回到 app(网页付款后)时重拉权益。
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // Each resume raises the counter, which restarts the billing effect; that restart also
        // cancels an attempt still in flight.
        billingReload.intValue = billingReload.intValue + 1
    }
    // 有缓存直接用;否则拉取各卷钩子,收齐后一次写入缓存与状态。
    LaunchedEffect(Unit) {
        // GuideHubHooks.cache lives outside this composable, so a later visit reuses hooks without
        // a network call.
        if (GuideHubHooks.cache.isNotEmpty()) {
            hooks.value = GuideHubHooks.cache
            return@LaunchedEffect
        }
        val fresh = mutableMapOf<String, String>()
        // coroutineScope returns only after every coroutine started inside it finishes, so fresh
        // is complete before it is checked below.
        coroutineScope {
            loadGuideOutlooks(session, fresh)
        }
        // An empty result is neither cached nor stored, so the next visit tries again and rows
        // keep their static hook text.
        if (fresh.isNotEmpty()) {
            GuideHubHooks.cache = fresh
            hooks.value = fresh
        }
    }

    // 消费 GuidePending.openVol:先清空,稍等后打开对应的卷。
    LaunchedEffect(celebrate.value) {
        // Keyed on celebrate.value, so this runs at first composition and each time a celebration
        // starts or ends. The pending key is read and then cleared, so it is used only once.
        val volKey = GuidePending.openVol ?: return@LaunchedEffect
        GuidePending.openVol = null
        // Short pause before the sheet opens; the celebration clears first, and that same change
        // is what restarts this effect.
        delay(250L)
        // A key that matches no volume is dropped without opening anything.
        VOLS.firstOrNull { it.key == volKey }?.let { openVol.value = it }
    }

    // The hub body scrolls as one column; rows and sections are spaced 24dp apart.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp)
                .padding(top = 12.dp, bottom = 26.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        // Header block: stamp, kicker, title, divider and subtitle, spaced 10dp apart.
        Column(
            modifier = Modifier.padding(top = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // 页头:印章 + 标题。
            SealStamp("卷", 30.dp)
            // Letter spacing depends on language: 1.5sp for the English kicker, 4sp for the
            // Chinese one.
            Text(
                if (en) "FATEWHEEL CODEX · 5 SCROLLS" else "旅者指南 · 五卷",
                color = LD.inkSoft,
                fontSize = 10.5.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = if (en) 1.5.sp else 4.sp,
            )
            Text(
                if (en) "Five deep readings, for you." else "五卷深读 · 为你而备",
                color = LD.ink,
                fontSize = 26.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = serif,
            )
            // Same 92dp gold divider as the reader's header.
            GoldRule(Modifier.width(92.dp))
            // Centered subtitle, inset 20dp on each side from the column.
            Text(
                if (en) "Each scroll already holds a line of yours — open any one." else "每卷都照你的盘起好了一句 —— 挑一卷,翻开。",
                modifier = Modifier.padding(horizontal = 20.dp),
                color = LD.inkMute,
                fontSize = 11.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 17.sp,
            )
        }

        // A missing hook for a key passes a null tag, so that row falls back to its static hook
        // text.
        VOLS.forEach { vol ->
            TomeRow(vol, canRead(billing, vol), hooks.value[vol.key]) {
                // Opening a volume only sets openVol; the sheet below is composed from that state.
                openVol.value = vol
            }
        }

        // 权益已拉到且仍有未购卷时显示解锁入口。
        if (billing.value != null && !allOwned) {
            // Hidden while billing is null (still loading or failed) and once every volume is
            // owned.
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(Brush.verticalGradient(listOf(LD.cinnabar, LD.cinnabarDeep)))
                        .pressable { hubPaywall.value = true }
                        .padding(vertical = 13.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(1.dp),
            ) {
                // White title on the vermilion button.
                Text(
                    if (en) "⚜ Unlock scrolls" else "⚜ 解锁卷册",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The price hint is fixed text, not read from billing or SkuPrice.
                Text(
                    if (en) "from $4.99" else "单卷 $4.99 起",
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 10.sp,
                )
            }
        }

        // Closing line at the foot of the hub.
        Text(
            if (en) "Fate has its scrolls · the reader knows" else "命数有卷 · 翻者自知",
            modifier = Modifier.padding(top = 4.dp),
            color = LD.inkMute,
            fontSize = 11.sp,
        )
    }

    // 卷册抽屉:点哪卷就在底部抽出哪卷。
    openVol.value?.let { vol ->
        ModalBottomSheet(
            onDismissRequest = { openVol.value = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = LD.paper,
        ) {
            // The sheet content gets the shared billing, reload counter and openVol states, so it
            // can trigger a billing refetch and close its own sheet.
            GuideSheetContent(session, vol, billing, billingReload, openVol)
        }
    }
    // 付费抽屉:完成后收起,并让 billingReload 加一以重拉权益。
    if (hubPaywall.value) {
        // Hub-level paywall, not tied to a single volume.
        ModalBottomSheet(
            onDismissRequest = { hubPaywall.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = LD.paper,
        ) {
            // The completion callback closes this sheet and raises billingReload, so the new
            // ownership is fetched and can start the celebration.
            PaywallSheet(session, "guide_hub") {
                hubPaywall.value = false
                billingReload.intValue = billingReload.intValue + 1
            }
        }
    }
    // 购后庆祝:「去看」经 GuidePending 打开新得的卷。
    celebrate.value?.let { sku ->
        PurchaseCelebration(sku, onStay = { celebrate.value = null }) { dest ->
            dest?.let { GuidePending.open(it) }
            // The celebration is cleared after the optional GuidePending.open call, and clearing
            // it restarts the effect that opens the pending volume.
            celebrate.value = null
        }
    }
}

/**
 * 当前命盘是否已购此卷;权益未拉到时按未购处理。
 */
internal fun canRead(billing: MutableState<BillingMe?>, vol: GuideVol): Boolean {
    // Null billing, while loading or after failed attempts, counts as not owned; otherwise access
    // is decided by BillingMe.volAccess for this key.
    val me = billing.value ?: return false
    return me.volAccess(vol.key)
}

/**
 * Locked-content card for non-members: a kicker, an optional count note, the volume's manifest
 * placeholders, and a vermilion unlock button that calls onUnlock.
 */
@Composable
private fun GuideVeilCard(vol: GuideVol, lockedNote: String?, onUnlock: () -> Unit) {
    // Language flag for the kicker, manifest rows and button texts.
    val en = L.en
    // Logs a view event whenever a different volume is shown.
    LaunchedEffect(vol.key) {
        // Keyed on vol.key, so a recomposition with the same volume does not log again.
        Analytics.track("v2_guide_veil_view", vol.key)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(LD.gold.copy(alpha = 0.05f))
            .border(
                1.dp,
                Brush.linearGradient(
                    colors = listOf(
                        LD.goldLit,
                        LD.gold,
                        LD.goldDark,
                    ),
                ),
                RoundedCornerShape(14.dp),
            )
            .padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(11.dp),
    ) {
        // Gold kicker that heads the sealed-content list.
        GKicker(
            if (en) "IN THIS SCROLL · SEALED" else "本卷含 · 深读上锁",
            LD.legendaryGold,
        )
        // The locked-content line shows only when lockedNote is non-null. An empty string still
        // renders the lock.
        if (lockedNote != null) {
            // The note comes from sealedNote and is prefixed with a lock glyph.
            Text("🔒 " + lockedNote, color = LD.legendaryGold, fontSize = 11.sp, fontWeight = FontWeight.Medium, lineHeight = 16.sp)
        }
        // Manifest rows in the current language, each drawn by ManifestRowView.
        for (row in vol.manifestT(en)) {
            ManifestRowView(row)
        }
        // The calendar volume is sold as a yearly membership, so its button shows membership
        // wording and a fixed yearly price; every other volume shows a lifetime purchase priced by
        // SkuPrice.vol.
        val isCalendar = vol.key == "calendar"
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(
                    Brush.verticalGradient(
                        listOf(
                            LD.cinnabar,
                            LD.cinnabarDeep,
                        )
                    )
                )
                .pressable(onUnlock)
                .padding(vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            // Matching weighted spacers at both ends center the stamp, label and price within the
            // button.
            Spacer(Modifier.weight(1f))
            SealStamp("启", 22.dp)
            Text(if (isCalendar) {
                if (en) "Join membership" else "开通年费会员"
            } else {
                if (en) "Own this scroll · lifetime" else "解锁本卷 · 永久买断"
            }, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
            Text(if (isCalendar) {
                if (en) "$19.99 / year" else "$19.99 / 年"
            } else {
                // Price text for one volume, looked up by its key.
                SkuPrice.vol(vol.key)
            }, color = Color.White.copy(alpha = 0.92f), fontSize = 12.5.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.weight(1f))
        }
    }
}

// Seal-break overlay: cracks the seal, lifts the overlay away and then reports completion.
@Composable
private fun SealBreakOverlay(color: Color, text: String, onDone: () -> Unit) {
    // Two one-way flags drive the two animations; neither is ever set back to false.
    var cracked by remember { mutableStateOf(false) }
    var lifted by remember { mutableStateOf(false) }
    // Haptic handle read from the composition, used once when the seal cracks.
    val haptic = LocalHapticFeedback.current
    // Timeline: the seal stays whole for 500 ms, then cracks with a long-press haptic; 650 ms
    // later lifted is set and onDone runs immediately, without waiting for the 420 ms lift
    // animation to finish.
    LaunchedEffect(Unit) {
        delay(500L)
        cracked = true
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        delay(650L)
        lifted = true
        onDone()
    }
    // Damping 0.8 is below 1, so the spring can briefly overshoot 1 before settling.
    val crackProgress by animateFloatAsState(
        if (cracked) 1f else 0f,
        spring(dampingRatio = 0.8f, stiffness = 200f),
        label = "crack"
    )
    // Linear 420 ms tween from 0 to 1 once lifted is set.
    val liftProgress by animateFloatAsState(
        if (!lifted) 0f else 1f,
        tween(420),
        label = "lift"
    )
    Box(
        Modifier
            .fillMaxSize()
            .graphicsLayer {
                // At liftProgress 1 the whole overlay is transparent, scaled to 1.08 and moved
                // 40dp up (density times -40 pixels).
                alpha = 1f - liftProgress
                scaleX = liftProgress * 0.08f + 1f
                scaleY = liftProgress * 0.08f + 1f
                translationY = density * -40f * liftProgress
            }
            .background(LD.paper),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Fixed 150dp stage holding the crack line, the seal halves and the glyph, all
            // centered.
            Box(Modifier.size(150.dp), contentAlignment = Alignment.Center) {
                // The gold crack line exists only after the crack and fades in to 90% alpha with
                // crackProgress.
                if (cracked) {
                    Box(
                        Modifier
                            .size(3.dp, 88.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(Brush.verticalGradient(listOf(LD.goldLit, LD.gold, LD.goldDark)))
                            .graphicsLayer { alpha = crackProgress * 0.9f }
                    )
                }
                // The seal splits into two halves that drift apart and fade out.
                Canvas(Modifier.fillMaxSize()) {
                    // The seal is 96dp, converted to pixels, centered on the 150dp stage.
                    val sealSize = 96f * density
                    val mid = Offset(size.width / 2f, size.height / 2f)
                    // At full progress each half moves sideways by 0.55 * 96 = 52.8dp and drops by
                    // 48dp.
                    val spread = crackProgress * sealSize * 0.55f
                    val drop = crackProgress * sealSize * 0.5f
                    val sealAlpha = 1f - crackProgress
                    // Skips drawing once the halves are almost transparent; crackProgress can
                    // overshoot past 1, which would make sealAlpha negative.
                    if (sealAlpha > 0.01f) {
                        val half = sealSize / 2
                        // Compose arc angles start at 3 o'clock and run clockwise, so start 90
                        // with sweep 180 covers the left half; useCenter true fills it as a half
                        // disc. It shifts left by spread.
                        drawArc(
                            Brush.verticalGradient(listOf(LD.cinnabar, LD.cinnabarDeep)),
                            90f,
                            180f,
                            true,
                            topLeft = Offset(mid.x - half - spread, mid.y - half + drop),
                            size = Size(sealSize, sealSize),
                            alpha = sealAlpha
                        )
                        // Start 270 with sweep 180 covers the right half, which shifts right by
                        // the same spread.
                        drawArc(
                            Brush.verticalGradient(listOf(LD.cinnabar, LD.cinnabarDeep)),
                            270f,
                            180f,
                            true,
                            topLeft = Offset(mid.x - half + spread, mid.y - half + drop),
                            size = Size(sealSize, sealSize),
                            alpha = sealAlpha
                        )
                    }
                }
                Text(
                    text,
                    modifier = Modifier.graphicsLayer {
                        // The glyph fades, grows to 1.5x and rises 12dp as the crack progresses.
                        alpha = 1f - crackProgress
                        scaleX = crackProgress * 0.5f + 1f
                        scaleY = crackProgress * 0.5f + 1f
                        translationY = density * -12f * crackProgress
                    },
                    color = LD.paperHi,
                    fontSize = 40.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = serif
                )
            }
            // Caption under the seal, starting at 75% alpha and fading out with the crack.
            Text(
                "\u542f \u5377",
                modifier = Modifier.graphicsLayer { alpha = (1f - crackProgress) * 0.75f },
                color = LD.inkMute,
                fontSize = 10.5.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 4.sp
            )
        }
    }
}

/** 朱砂方印:圆角方底,中央白字。 */
@Composable
fun SealStamp(text: String, size: Dp) {
    // The corner radius is 18% of the size and the text is 50%; at 30dp that gives a 5.4dp radius
    // and 15sp text.
    Box(Modifier.size(size).clip(RoundedCornerShape(size * 0.18f))
        .background(Brush.verticalGradient(listOf(LD.cinnabar, LD.cinnabarDeep))),
        contentAlignment = Alignment.Center) {
        Text(text, color = LD.paperHi, fontSize = (size.value * .5f).sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
    }
}

/** 金线:两端淡出的细金色分隔线。 */
@Composable
private fun GoldRule(modifier: Modifier) {
    // The gradient runs transparent, gold, transparent, so the 1dp line fades out at both ends
    // whatever width the caller sets.
    Box(modifier.height(1.dp).background(Brush.horizontalGradient(listOf(Color.Transparent, LD.gold, Color.Transparent))))
}

/** 卷内弹窗:本卷付费墙;关闭时收起弹窗,并让本卷报告重拉。 */
@Composable
private fun ColumnScope.VolumeSheetBody(session: Session, vol: GuideVol, onBillingChanged: () -> Unit, onClose: () -> Unit, onReload: () -> Unit) {
    // open and reload are handed to VolumeReaderPaywall, and the two effects below turn changes in
    // them into the caller's callbacks.
    val open = remember { mutableStateOf(true) }
    val reload = remember { mutableIntStateOf(0) }
    // Starts with open true, so nothing happens at first composition; once open becomes false,
    // onClose runs.
    LaunchedEffect(open.value) { if (!open.value) onClose() }
    // Starts at 0, so nothing happens at first composition; each later increment calls onReload
    // once, which makes VolumeReader increment cast.
    LaunchedEffect(reload.intValue) { if (reload.intValue > 0) onReload() }
    // The paywall gets the shared states and the billing-changed callback, which is VolumeReader's
    // onReport.
    VolumeReaderPaywall(session, vol, onBillingChanged, open, reload)
}
