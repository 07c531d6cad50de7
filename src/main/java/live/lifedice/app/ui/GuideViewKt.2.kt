package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import live.lifedice.app.data.BillingMe
import live.lifedice.app.data.L
import live.lifedice.app.data.Net
import live.lifedice.app.data.Session
import live.lifedice.app.data.volAccess
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GuideView(session: Session, onNeedsChart: () -> Unit) {
    // Chooses between the English and Chinese copy for every string on this page.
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

    // 权益已到且每卷都可读
    val allOwned = billing.value != null && VOLS.all { canRead(billing, it) }

    // 拉取当前命盘的已购卷权益,最多尝试三次,间隔递增;失败时按未购处理。
    LaunchedEffect(billingReload.intValue) {
        // Up to three attempts. After failed attempts 1, 2 and 3 it waits 1.5 s, 3 s and 4.5 s. It
        // stops at the first response that decodes.
        for (i in 0..2) {
            val me =
                try {
                    val authToken = session.authToken
                    Net.json.decodeFromString(
                        BillingMe.serializer(),
                        Net.requestRaw("/api/billing/me", "GET", null, authToken),
                    )
                } catch (e: Exception) {
                    // Any exception, whether from the request or from decoding, counts as a failed
                    // attempt.
                    null
                }
            // Each attempt overwrites the previous value, so a failed reload clears earlier
            // entitlements. All volumes then read as locked and the unlock row hides.
            billing.value = me
            if (billing.value != null) break
            delay(1_500L * (i + 1))
        }
    }
    // 有缓存直接用;否则拉取各卷钩子,收齐后一次写入缓存与状态。
    LaunchedEffect(Unit) {
        // The cache outlives this composable, so returning to the page skips the network.
        if (GuideHubHooks.cache.isNotEmpty()) {
            hooks.value = GuideHubHooks.cache
            return@LaunchedEffect
        }
        val fresh = mutableMapOf<String, String>()
        // coroutineScope returns only after every coroutine started inside it finishes, so fresh
        // is complete before it is published.
        coroutineScope {
            loadHooks(session, fresh)
        }
        // An empty result is not cached, so the next time this view enters it fetches again.
        if (fresh.isNotEmpty()) {
            GuideHubHooks.cache = fresh
            hooks.value = fresh
        }
    }

    // 消费 GuidePending.openVol:先清空,稍等后打开对应的卷。
    LaunchedEffect(Unit) {
        val vol = GuidePending.openVol ?: return@LaunchedEffect
        // Cleared before the delay so the request is consumed once, even if this effect is
        // cancelled during the wait.
        GuidePending.openVol = null
        delay(250L)
        // A key that matches no volume in VOLS is dropped silently.
        VOLS.firstOrNull { it.key == vol }?.let { openVol.value = it }
    }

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
        Column(
            modifier = Modifier.padding(top = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // 页头:印章 + 标题。
            SealStamp("卷", 30.dp)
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
            GoldRule(Modifier.width(92.dp))
            Text(
                if (en) "Each scroll already holds a line of yours — open any one." else "每卷都照你的盘起好了一句 —— 挑一卷,翻开。",
                modifier = Modifier.padding(horizontal = 20.dp),
                color = LD.inkMute,
                fontSize = 11.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 17.sp,
            )
        }

        VOLS.forEach { vol ->
            TomeRow(vol, canRead(billing, vol), hooks.value[vol.key]) {
                openVol.value = vol
            }
        }

        // 权益已拉到且仍有未购卷时显示解锁入口。
        if (billing.value != null && !allOwned) {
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
                Text(
                    if (en) "⚜ Unlock scrolls" else "⚜ 解锁卷册",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    if (en) "from $4.99" else "单卷 $4.99 起",
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 10.sp,
                )
            }
        }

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
            // Receives the same state holders, so changes the sheet makes to billing, the reload
            // counter or the open volume show up on this page.
            GuideVolSheet(session, vol, billing, billingReload, openVol)
        }
    }
    // 付费抽屉:完成后收起,并让 billingReload 加一以重拉权益。
    if (hubPaywall.value) {
        ModalBottomSheet(
            onDismissRequest = { hubPaywall.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = LD.paper,
        ) {
            PaywallSheet(session, "guide_hub") {
                hubPaywall.value = false
                // Changing the key restarts the billing effect with a fresh three-attempt fetch.
                billingReload.intValue = billingReload.intValue + 1
            }
        }
    }
}

/**
 * 当前命盘是否已购此卷;权益未拉到时按未购处理。
 */
private fun canRead(billing: MutableState<BillingMe?>, vol: GuideVol): Boolean {
    // Entitlements not loaded yet, or a failed fetch, means locked.
    val me = billing.value ?: return false
    return volAccess(me, vol.key)
}
