package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.Analytics
import live.lifedice.app.data.CalendarReport
import live.lifedice.app.data.DestinyReport
import live.lifedice.app.data.HealthReport
import live.lifedice.app.data.L
import live.lifedice.app.data.LoveReport
import live.lifedice.app.data.Net
import live.lifedice.app.data.ProsperityReport
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

// 已拆过封印的卷（按 key 记）
private val sealSeen = mutableSetOf<String>()

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun VolumeReader(session: Session, vol: GuideVol, isMember: Boolean, onReport: () -> Unit = {}, onBack: () -> Unit) {
    val en = L.en
    var data by remember { mutableStateOf<GData?>(null) }
    var loading by remember { mutableStateOf(true) }
    // Only a bump of this counter, from the bottom sheet's callback, makes the report load again
    // for the same volume.
    var cast by remember { mutableIntStateOf(0) }
    // Starts from the process-wide set, so the seal overlay plays only the first time a volume is
    // opened while the app runs; the set is not saved anywhere.
    var revealed by remember { mutableStateOf(vol.key in sealSeen) }   // 本卷封印是否已拆
    var sheet by remember { mutableStateOf(false) }

    // Keyed only by volume, so a reload triggered by the counter is not tracked again.
    LaunchedEffect(vol.key) { Analytics.track("v2_guide_open", vol.key) }
    // cast 变化时重新拉取
    LaunchedEffect(vol.key, cast) {
        // Set on every reload, so the die mark replaces stale sections until the new response
        // arrives.
        loading = true
        // Any exception, whether from the request or from decoding, leaves data null, and the
        // error text is shown instead of sections.
        data = try {
            val raw = Net.requestRaw("/api/report", "POST",
                mapOf("reportSection" to vol.key), token = session.authToken)
            val j = Net.json
            // Any key other than the four listed is decoded as a destiny report.
            when (vol.key) {
                "health" -> GData.Hea(j.decodeFromString<HealthReport>(raw))
                "calendar" -> GData.Cal(j.decodeFromString<CalendarReport>(raw))
                "love" -> GData.Lov(j.decodeFromString<LoveReport>(raw))
                "prosperity" -> GData.Pros(j.decodeFromString<ProsperityReport>(raw))
                else -> GData.Des(j.decodeFromString<DestinyReport>(raw))
            }
        } catch (e: Exception) { null }
        loading = false
    }

    val d = data
    // Once a report has loaded, its own membership flag replaces the one passed in; before that,
    // or after a failed load, the caller's flag decides.
    val member = d?.isMember ?: isMember

    Box(Modifier.fillMaxWidth()) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp).padding(bottom = 30.dp)
                .padding(top = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            Spacer(Modifier.height(6.dp))
            // 封印行 + 卷首
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                GuideSigil(glyph = vol.sigil, size = 60.dp, tint = vol.accent)
                Text(vol.rnT(en), color = vol.accent, fontSize = 10.5.sp, fontWeight = FontWeight.Medium, letterSpacing = 2.sp)
                Text(vol.nameT(en), color = LD.ink, fontSize = 24.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
                GoldRule(Modifier.width(92.dp).padding(top = 2.dp))
            }
            // 冷读
            if (loading) { Box(Modifier.fillMaxWidth().padding(vertical = 40.dp), Alignment.Center) { DieMark(38.dp) } }
            else if (d == null) Text(if (en) "Something went wrong" else "出了点问题,请稍后重试", color = LD.inkSoft, fontSize = 13.sp)
            else {
                d.cold?.let { ColdReadBlock(it, vol.accent) }

                if (member) {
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
                            Box(Modifier.width(3.dp).height(96.dp).clip(RoundedCornerShape(2.dp))
                                .background(Brush.verticalGradient(listOf(LD.goldLit, LD.gold, LD.goldDark)))
                                .align(Alignment.CenterStart))
                            Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                Text(if (en) "📜 MEMBER TEXT · PREVIEW" else "📜 会员正文 · 试读",
                                    color = LD.cinnabar, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                                Text("「" + t.gStrip() + "……」", color = LD.ink,
                                    fontSize = 15.sp, fontFamily = serif, lineHeight = 25.sp)
                                Text(if (en) "The rest reads best with the whole scroll open." else "往后的,得见了全盘才好细说。",
                                    color = LD.inkMute, fontSize = 11.5.sp)
                            }
                        }
                    }
                    // Non-members still get full calendar sections; health and prosperity show
                    // only the preview and the veil card.
                    when (d) {
                        is GData.Lov -> LoveFreeTeaser(d.r, vol.accent)
                        is GData.Des -> DestinyFreeTeaser(d.r, vol.accent)
                        is GData.Cal -> CalendarSections(d.r, vol.accent)
                        else -> {}
                    }
                    // 会员遮幕：点击打开弹窗
                    val swipe = sealedNote(d, en)
                    GuideVeilCard(vol, swipe, onClick = { sheet = true })
                }
            }
        }

        // —— 开卷拆封（首次进卷才演，出现在卷章之上）——
        if (!revealed) {
            // Drawn after the scrolling column, so it covers the volume; the close button is drawn
            // later and stays tappable above it.
            SealBreakOverlay(vol.accent, vol.sigil) {
                // Recorded before the flag flips, so reopening this volume in the same run skips
                // the overlay.
                sealSeen.add(vol.key)
                revealed = true
            }
        }

        // 关闭
        Box(Modifier.align(Alignment.TopEnd).padding(top = 2.dp, end = 6.dp).size(44.dp).pressable(onBack), contentAlignment = Alignment.Center) {
            Text("✕", color = LD.inkSoft, fontSize = 16.sp)
        }
    }

    if (sheet) {
        // Dismissing clears the flag, and the sheet's close callback does the same.
        ModalBottomSheet(onDismissRequest = { sheet = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = LD.paper) {
            VolumeSheetBody(session, vol, onReport, { sheet = false }) { cast++ }
        }
    }
}
