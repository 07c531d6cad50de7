/*
 * Shows the bonds tab: a card for the user and their top guiren with an animated linking line, an
 * action row, the guiren list, the friends list, an upsell card and a wanted-notice link, plus the
 * sheets each of these opens. loadBondsData writes all the data into state holders created here,
 * and it re-runs whenever reloadKey changes. The sheets receive reloadKey and bump it after
 * changes, so closing the friends sheet or saving a reading refreshes the tab. Each sheet is shown
 * while its own state is set, and its dismiss clears that state.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.BondFriend
import live.lifedice.app.data.BondsAnalysis
import live.lifedice.app.data.GuirenFriend
import live.lifedice.app.data.L
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/** 羁绊 tab：我和头号贵人、操作条、贵人榜、好友，以及合盘 / 好友 / 邀请 / 通缉令 / 解锁各 sheet。 */
@Composable
fun BondsView(session: Session, onNeedsChart: () -> Unit) {
    val en = L.en
    val analysis = remember { mutableStateOf<BondsAnalysis?>(null) }
    val friends = remember { mutableStateOf<List<BondFriend>>(emptyList()) }
    val unseenReq = remember { mutableIntStateOf(0) }
    val inviteCode = remember { mutableStateOf<String?>(null) }
    // Starts true, so the loader covers the tab until loading becomes false.
    val loading = remember { mutableStateOf(true) }
    val revealed = remember { mutableStateOf(false) }
    // Bumping this counter re-runs the load effect below; several sheets increment it after edits.
    val reloadKey = remember { mutableIntStateOf(0) }
    val compatOpen = remember { mutableStateOf(false) }
    val friendsOpen = remember { mutableStateOf(false) }
    val shareOpen = remember { mutableStateOf(false) }
    // A non-null value both opens the QR sheet and carries the code that sheet shows.
    val qrSheetCode = remember { mutableStateOf<String?>(null) }
    val openFriend = remember { mutableStateOf<GuirenFriend?>(null) }
    // Holds the paywall source tag; any non-null value opens the paywall sheet.
    val paywallFrom = remember { mutableStateOf<String?>(null) }
    // Handed to BondSetCardDealEffect and read by each guiren row's cascade modifier.
    val dealt = remember { mutableStateOf(false) }

    // Keyed on Unit, so trackBondsView runs once each time the tab enters composition.
    LaunchedEffect(Unit) { trackBondsView() }
    // Keyed on the counter, so each bump cancels any running load and starts a fresh one. Both
    // effects are declared before the early returns below, so they start even while the no-chart
    // or loading view is shown.
    LaunchedEffect(reloadKey.intValue) { loadBondsData(session, analysis, friends, unseenReq, inviteCode, loading, revealed) }

    // Without a chart the tab shows only a prompt, and tapping it calls onNeedsChart.
    if (!session.hasChart) {
        Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(if (en) "Bonds are read from your chart." else "羁绊要从你的命盘读起。", color = LD.inkSoft, fontSize = 14.sp)
            Text(if (en) "Create your chart" else "先生成命盘", Modifier.padding(top = 12.dp).pressable(onNeedsChart).padding(8.dp),
                color = LD.cinnabar, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
        return
    }
    // While loading, the whole tab is the casting loader.
    if (loading.value) { CastingLoader(if (en) "Reading your bonds…" else "正在读你的羁绊…"); return }

    val a = analysis.value
    // A null analysis counts as a non-member with no guiren.
    val isMember = a?.isMember == true
    val guiren = a?.guiren.orEmpty()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        a?.me?.let { me ->
            Column(Modifier.fillMaxWidth().inkCard().padding(16.dp)) {
                Text(me.name.orEmpty(), color = LD.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = serif)
                Text(listOfNotNull(me.className, me.dayMaster).joinToString(" · "), color = LD.inkMute, fontSize = 12.sp)
                me.personality?.metaphor?.let { Text(it, color = LD.inkSoft, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp)) }
                // Only the first guiren gets the spine. Keying on friendId gives a new top friend
                // fresh animation state, so the sequence plays again, while the same friend across
                // reloads keeps its state.
                guiren.firstOrNull()?.let { top -> key(top.friendId) { BondSpine(me.name.orEmpty(), top) } }
            }
        }
        // ActionRowContent returns a composable lambda that is invoked at once inside this column.
        ActionRowContent(en, friends.value.size, { friendsOpen.value = true }, session, unseenReq, compatOpen, inviteCode, qrSheetCode)()
        if (unseenReq.intValue > 0) {
            Text(if (en) "${unseenReq.intValue} new friend request(s)" else "${unseenReq.intValue} 个新的好友请求",
                Modifier.pressable { friendsOpen.value = true }, color = LD.cinnabar, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }

        // totalPairs falls back to 0 when the analysis is missing.
        Text(if (en) "Your guiren · ${a?.totalPairs ?: 0}" else "你的贵人 · ${a?.totalPairs ?: 0}", color = LD.ink, fontSize = 16.sp,
            fontWeight = FontWeight.Bold, fontFamily = serif)
        BondSetCardDealEffect(dealt)
        // FilteredBonds passes each shown entry with its index. The index feeds the cascade
        // offset, and a tap opens that friend's synastry sheet.
        FilteredBonds(guiren, en) { i, g -> GuirenRow(g, en, Modifier.cascade(i, dealt.value)) { openFriend.value = g } }
        if (guiren.isEmpty()) Text(if (en) "No bonds yet — add friends or read a bond." else "还没有羁绊 —— 连接朋友或和 Ta 合盘。",
            color = LD.inkMute, fontSize = 13.sp)

        // The analysis's friendCount is preferred; the local list size is used only when it is
        // null.
        Text(if (en) "Friends · ${a?.friendCount ?: friends.value.size}" else "好友 · ${a?.friendCount ?: friends.value.size}",
            color = LD.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = serif)
        // Tapping a friend opens a sheet only when a guiren entry has the same friendId; otherwise
        // the tap does nothing.
        friends.value.forEach { f -> FriendRow(f, en) { guiren.firstOrNull { it.friendId == f.friendId }?.let { openFriend.value = it } } }

        // The locked deep-reading card is shown only to non-members with at least one guiren;
        // tapping it opens the paywall tagged bonds_deep.
        if (!isMember && guiren.isNotEmpty()) {
            BondsDeepPreviewTrack()
            Column(Modifier.fillMaxWidth().inkCard(soft = true).pressable { paywallFrom.value = "bonds_deep" }.padding(16.dp)) {
                Text(if (en) "Deep readings · locked" else "深度合盘 · 未解锁", color = LD.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(if (en) "Aura, rhythm and growing together for every bond. Tap to unlock." else "每段羁绊的气场、节奏与共修。点此解锁。",
                    color = LD.inkMute, fontSize = 12.sp)
            }
        }
        Text(if (en) "Post a \"wanted\" notice for your guiren" else "发一张贵人通缉令", Modifier.pressable { shareOpen.value = true }.padding(vertical = 6.dp),
            color = LD.cinnabar, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }

    // Closing the friends sheet bumps reloadKey, and so does FriendsSheet's callback on each
    // change inside it, so the list reloads either way.
    if (friendsOpen.value) BondsSheet({ friendsOpen.value = false; reloadKey.intValue++ }) {
        FriendsSheet(session) { reloadKey.intValue++ }
    }
    // Closing the compat sheet does not reload; BondsCompatSheet bumps reloadKey itself when a
    // reading is saved.
    if (compatOpen.value) BondsSheet({ compatOpen.value = false }) { BondsCompatSheet(session, isMember, reloadKey) }
    // SynastrySheetContent's result is invoked inside the sheet's column scope; it also receives
    // openFriend and reloadKey.
    openFriend.value?.let { f ->
        BondsSheet({ openFriend.value = null }) { with(SynastrySheetContent(session, f, isMember, reloadKey, openFriend)) { invoke() } }
    }
    // scroll = false leaves the scrolling to the paywall content.
    paywallFrom.value?.let { from -> BondsSheet({ paywallFrom.value = null }, scroll = false) { BondsPaywallSheet(session, from, paywallFrom, reloadKey) } }
    if (shareOpen.value) BondsSheet({ shareOpen.value = false }) { BondsViewShareSheetContent(session, inviteCode, qrSheetCode) }
    // ActionRowContent and the share sheet content both receive qrSheetCode, so either can set it
    // and bring up this sheet.
    qrSheetCode.value?.let { code -> BondsSheet({ qrSheetCode.value = null }) { BondsInviteSheet(session, code) } }
}

/** 羁绊页的 bottom sheet：宣纸底；scroll 时内容可滚动（自带滚动的内容如 PaywallSheet 传 false）。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BondsSheet(onDismiss: () -> Unit, scroll: Boolean = true, content: @Composable ColumnScope.() -> Unit) {
    // skipPartiallyExpanded opens the sheet at full height. Swiping it down or tapping outside
    // calls onDismiss, where each caller clears its own open state.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = LD.paper) {
        // Content that scrolls itself, such as a lazy list, cannot sit inside verticalScroll, so
        // scroll = false drops the outer scroll.
        Column(if (scroll) Modifier.fillMaxWidth().verticalScroll(rememberScrollState()) else Modifier.fillMaxWidth(), content = content)
    }
}

/** 操作条上的一颗药丸：primary 朱砂底；attention 右上角一个红点。 */
@Composable
internal fun RowScope.ActionPill(label: String, primary: Boolean, attention: Boolean = false, onClick: () -> Unit) {
    // weight(1f) gives each pill an equal share of the row's width.
    Box(Modifier.weight(1f)) {
        // RoundedCornerShape(50) means 50 percent corners, which gives a full pill at any height.
        Text(label, Modifier.fillMaxWidth().clip(RoundedCornerShape(50)).background(if (primary) LD.cinnabar else LD.paperHi)
            .border(1.dp, if (primary) LD.cinnabar else LD.inkLine, RoundedCornerShape(50)).pressable(onClick).padding(vertical = 10.dp),
            color = if (primary) Color.White else LD.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        // The dot is drawn last inside the Box, so it sits above the pill at its top-right corner.
        if (attention) Box(Modifier.align(Alignment.TopEnd).padding(2.dp).clip(RoundedCornerShape(50)).background(LD.cinnabarLit).padding(4.dp))
    }
}

/** 我和头号贵人之间的一根线：先现两端，线画出、系结，再数到分数。 */
@Composable
private fun BondSpine(me: String, top: GuirenFriend) {
    // A missing score counts as 0.
    val score = top.guirenScore ?: 0
    val count = remember { Animatable(0f) }
    val drawn = remember { Animatable(0f) }
    val sag = remember { Animatable(0f) }
    val crestsIn = remember { mutableStateOf(false) }
    val tied = remember { mutableStateOf(false) }
    // BondSpineSequence receives every animatable and flag, and the drawing below only reads them.
    // crestsIn fades the names in, drawn sets how much of the line shows, sag bends it, and tied
    // switches its colour and reveals the count.
    BondSpineSequence(true, LocalHapticFeedback.current, count, score, crestsIn, drawn, tied, sag)
    Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Alpha is set inside graphicsLayer, so the state is read at draw time and the names keep
        // their layout space while hidden.
        val crest = Modifier.graphicsLayer { alpha = if (crestsIn.value) 1f else 0f }
        Text(me, crest, color = LD.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Canvas(Modifier.weight(1f).height(36.dp).padding(horizontal = 8.dp)) {
            val steps = 24
            // The number of segments drawn so far; drawn = 0.5 gives end = 12, so the line runs to
            // the middle.
            val end = (steps * drawn.value).toInt()
            fun at(i: Int): Offset {
                val t = i / steps.toFloat()
                // 4t(1 − t) is 0 at both ends and 1 at t = 0.5, so the middle point drops by sag
                // dp (sag × density px) while the ends stay level.
                return Offset(size.width * t, size.height / 2 + 4 * t * (1 - t) * sag.value * density)
            }
            // Gold while drawing, cinnabar once tied.
            for (i in 0 until end) drawLine(if (tied.value) LD.cinnabar else LD.goldSoft, at(i), at(i + 1), 2.dp.toPx())
        }
        Text(top.name.orEmpty(), crest, color = LD.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
    // A single space keeps the row's height before the tie, so the layout does not jump when the
    // score appears.
    Text(if (tied.value) "${count.value.toInt()} · ${top.topBond?.name.orEmpty()}" else " ", Modifier.fillMaxWidth(),
        color = LD.cinnabar, fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
}

@Composable
private fun GuirenRow(g: GuirenFriend, en: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Column(modifier.fillMaxWidth().inkCard().pressable(onClick).padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // favorite must be exactly true for the star; null counts as not a favourite.
            Text((if (g.favorite == true) "★ " else "") + g.name.orEmpty(), Modifier.weight(1f), color = LD.ink, fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold)
            Text("${g.guirenTier.orEmpty()} · ${g.guirenScore ?: 0}", color = LD.cinnabar, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        // In English the English class name is preferred, falling back to the Chinese one when it
        // is missing.
        val cls = if (en) g.classNameEn ?: g.className else g.className
        // The manual tag is added only when isManual is true.
        Text(listOfNotNull(cls, if (g.isManual == true) (if (en) "read by hand" else "手动合盘") else null).joinToString(" · "),
            color = LD.inkMute, fontSize = 12.sp)
        g.topBond?.let { Text("${it.icon.orEmpty()} ${it.name.orEmpty()}", color = LD.inkSoft, fontSize = 13.sp) }
        g.note?.let { Text(if (en) "Note: $it" else "备注:$it", color = LD.jadeInk, fontSize = 12.sp) }
    }
}

@Composable
private fun FriendRow(f: BondFriend, en: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().inkCard(soft = true).pressable(onClick).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(f.name.orEmpty(), color = LD.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // Adds the first bond's name when there is one.
            Text(listOfNotNull(if (en) f.classNameEn ?: f.className else f.className, f.bonds?.firstOrNull()?.name).joinToString(" · "),
                color = LD.inkMute, fontSize = 12.sp)
        }
        val locked = f.lockedCount ?: 0
        // The locked suffix appears only when lockedCount is above 0, so 5 bonds with 2 locked
        // reads "5 bonds · 2 locked".
        Text((if (en) "${f.bondsTotal ?: 0} bonds" else "${f.bondsTotal ?: 0} 个羁绊") + if (locked > 0) (if (en) " · $locked locked" else " · $locked 未解锁") else "",
            color = LD.inkSoft, fontSize = 12.sp)
    }
}
