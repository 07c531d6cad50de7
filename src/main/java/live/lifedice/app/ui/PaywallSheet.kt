/*
 * Builds the purchase sheet: per-volume purchases, an annual membership, an all-in-one bundle and
 * an activation-code box. When it opens, PaywallSheet logs a view and fetches the billing record
 * once. From that record it works out which volumes are owned, whether a membership or the legacy
 * full pass is active, and whether to show the bundle hero. The entry tag `from` picks which item
 * is highlighted and whether the membership card comes before the volume list. Buy buttons log an
 * event and open the web checkout in a browser. Redeeming a code posts it to the server and calls
 * onUnlocked only when it succeeds.
 */
package live.lifedice.app.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import live.lifedice.app.data.Analytics
import live.lifedice.app.data.BillingMe
import live.lifedice.app.data.L
import live.lifedice.app.data.Net
import live.lifedice.app.data.Session
import live.lifedice.app.data.memberAccess
import live.lifedice.app.data.memberExpiry
import live.lifedice.app.data.volAccess
import live.lifedice.app.ui.theme.Sky

/**
 * 付费墙:各卷单买 + 年会员 + 激活码。
 *
 *  - 激活码 → 直接兑换;
 *  - 购买 CTA → 打开网页 /upgrade 完成支付。
 * 打开时拉 BillingMe:按买法 toggle 推荐、已拥有卷显 ✓已拥有。
 */

/// 单卷货架行:sku、卷 key、展示价。
private data class ShelfRow(val sku: String, val volKey: String, val price: String)

/**
 * The order of this list is the order of rows in VolsCard and of sigils in AllHeroCard. Each
 * volKey must exist in VOLS, because shelfVol looks it up with first{}. The prices are display
 * strings only: the bundle totals in AllHeroCard are typed in by hand and do not read them.
 */
private val VOL_SHELF = listOf(
    ShelfRow("vol_love", "love", "$9.99"),
    ShelfRow("vol_prosperity", "prosperity", "$9.99"),
    ShelfRow("vol_destiny", "destiny", "$6.99"),
    ShelfRow("vol_health", "health", "$4.99"),
)

/**
 * first{} throws NoSuchElementException when no VOLS entry has this key, so a shelf row whose key
 * is missing from VOLS crashes the first composable that renders it.
 */
private fun shelfVol(volKey: String): GuideVol = VOLS.first { it.key == volKey }

/// 根据入口 from 推荐购买项(toggle 用)。
private fun recommendSku(from: String): String = when {
    // Checks run in order and the first match wins, with case ignored. For example, "Love_Health"
    // gives vol_love, and "wealth_tab" gives vol_prosperity. Any tag with none of these words
    // falls through to membership.
    from.lowercase().contains("love") -> "vol_love"
    from.lowercase().contains("prosperity") || from.lowercase().contains("wealth") -> "vol_prosperity"
    from.lowercase().contains("destiny") -> "vol_destiny"
    from.lowercase().contains("health") -> "vol_health"
    else -> "membership"
}

/**
 * onUnlocked runs only after a code is redeemed. A web purchase does not trigger it: the sheet
 * only reflects a web purchase when it is reopened and the billing fetch runs again.
 */
@Composable
fun PaywallSheet(session: Session, from: String, onUnlocked: () -> Unit) {
    // The en flag is read once per composition and chooses between the English and Chinese copy
    // everywhere below.
    val en = L.en
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current

    // 打开 track;BillingMe 拉取(按买法 toggle + 已拥有态)
    var billing by remember { mutableStateOf<BillingMe?>(null) }
    // The Unit key runs this once each time the sheet enters composition. If the request or JSON
    // decoding fails, billing stays null. Everything below then treats the user as owning nothing,
    // so the bundle hero and all buy buttons appear.
    LaunchedEffect(Unit) {
        Analytics.track("v2_paywall_view", from)
        billing = try {
            val raw = Net.requestRaw("/api/billing/me", "GET", null, session.authToken)
            Net.json.decodeFromString(BillingMe.serializer(), raw)
        } catch (_: Exception) { null }
    }

    // These are all false or null while billing is still loading or has failed, so the first frame
    // always renders the state of a user who owns nothing.
    val hasPlus = billing?.features?.guide_plus == true
    val isMember = billing?.memberAccess == true
    val memberExpiry = billing?.memberExpiry

    // 已拥有卷集
    fun owns(volKey: String) = billing?.let { it.volAccess(volKey) } ?: false
    // ownedCount runs from 0 to VOL_SHELF.size (4). allOwned is true only when all four shelf
    // volumes pass volAccess.
    val ownedCount = VOL_SHELF.count { owns(it.volKey) }
    val allOwned = ownedCount == VOL_SHELF.size

    // all-in-one hero:无任何买法时置顶
    val showBundleHero = !hasPlus && !isMember && ownedCount == 0

    // 按买法 toggle:入口是单卷→单卷置顶推荐;入口是会员→会员先行
    val recommended = recommendSku(from)
    // The membership card leads only when no volume word matched and the tag lacks "guide". For
    // example, "daily" leads with membership, while "guide_home" also resolves to membership but
    // keeps the volume list on top.
    val membershipFirst = !from.lowercase().contains("guide") && recommended == "membership"

    // 激活码
    var code by remember { mutableStateOf("") }
    // redeeming blocks a second submit while a request is in flight. resultOk chooses the colour
    // of resultMsg: green on success, cinnabar on failure.
    var redeeming by remember { mutableStateOf(false) }
    var resultMsg by remember { mutableStateOf<String?>(null) }
    var resultOk by remember { mutableStateOf(false) }
    // This only enables the button. redeem() checks the same conditions again, so a call while a
    // request is in flight or with a blank code returns without doing anything.
    val canRedeem = !redeeming && code.trim().isNotEmpty()
    fun redeem() {
        val c = code.trim()
        if (c.isEmpty() || redeeming) return
        // The previous result is cleared first, so a stale message never shows while the new
        // request runs.
        redeeming = true; resultMsg = null; resultOk = false
        scope.launch {
            try {
                val raw = Net.requestRaw(
                    "/api/redeem-code",
                    "POST",
                    Net.json.encodeToString(RedeemReq.serializer(), RedeemReq(c)),
                    session.authToken
                )
                // resultOk and the message are set only after the response decodes. A response
                // that fails to decode goes to the catch branch as a failure, and onUnlocked is
                // not called.
                val res = Net.json.decodeFromString(RedeemRes.serializer(), raw)
                resultOk = true
                // When vol_key is present, it is shown as the matching volume's name, or as the
                // raw key if VOLS has no match. When vol_key is null, the code is reported as
                // unlocking everything.
                resultMsg = res.vol_key?.let { vk ->
                    "${(if (L.en) "Activated · Volume: " else "已激活 · 卷：")}${VOLS.firstOrNull { it.key == vk }?.nameT(L.en) ?: vk}"
                } ?: (if (L.en) "Activated — all scrolls unlocked" else "已激活 — 全 5 卷已解锁")
                onUnlocked()   // 主界面刷新(解锁态即时生效)
            } catch (e: Exception) {
                // Exception.message can be null. In that case resultMsg is null and no text
                // appears, even though the request failed.
                resultOk = false; resultMsg = e.message
            } finally { redeeming = false }
        }
    }

    // 购买 CTA:打开网页 /upgrade
    fun buy(sku: String) {
        // The same event name is used for every SKU, and only `from` is passed as the property, so
        // these analytics do not record which item was tapped.
        val trackEv = "v2_upgrade_cta"
        Analytics.track(trackEv, from)
        // The sku and the entry tag are inserted into the query string unencoded, with "android_"
        // put before the tag.
        val url = "https://store.example/upgrade?sku=$sku&from=android_$from"
        try {
            ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: Exception) { /* 无浏览器则忽略 */ }
    }

    // The sheet scrolls vertically because the bundle hero, both purchase cards and the code box
    // together can be taller than the screen. The scroll modifier comes before the padding, so the
    // padding scrolls with the content.
    Column(
        Modifier.fillMaxWidth().background(Sky.paper)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp).padding(bottom = 30.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // ── 头 ──
        Column(
            Modifier.padding(top = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            SkyKicker(if (en) "UNLOCK" else "解 锁", Sky.cinnabar)
            Text(
                if (en) "Unlock your journey" else "解锁你的旅程",
                color = Sky.ink, fontSize = Sky.T.h,
                fontWeight = FontWeight.Bold
            )
            Text(
                if (en) "Fixed readings are one-time, yours for life · living content comes with membership"
                else "四卷定盘不变,买一次读一辈子;流月、每日、合盘这些活的,归年费会员",
                color = Sky.ink2, fontSize = Sky.T.sm, textAlign = TextAlign.Center,
                lineHeight = 18.sp, modifier = Modifier.padding(horizontal = 10.dp)
            )
        }

        // A legacy full-pass holder gets this notice instead of every purchase card. The
        // activation-code box below is still shown.
        if (hasPlus) {
            Text(
                if (en) "You hold the full legacy pass — every scroll and membership perk is already yours."
                else "你持有旧版全包会员 —— 全部卷册与会员权益已经是你的。",
                color = Sky.ink2, fontSize = Sky.T.body, textAlign = TextAlign.Center,
                lineHeight = 20.sp,
                modifier = Modifier.fillMaxWidth().skyCard(Sky.R.embed).padding(horizontal = 18.dp, vertical = 14.dp)
            )
        } else {
            if (showBundleHero) {
                // The hero is shown only to users with no pass, no membership and no volumes. Once
                // anything is owned, the bundle would overlap it, so the hero stays hidden.
                AllHeroCard(onBuy = { buy("all_access") })
            }
            // 购买区:按买法 toggle 顺序
            if (membershipFirst) {
                // Both branches draw the same two cards and differ only in order. The hasPlus
                // passed here is always false, because this block sits in the !hasPlus branch.
                MemberCard(isMember, hasPlus, memberExpiry) { buy("membership") }
                VolsCard(recommended, ownedCount, allOwned, ::owns) { buy(it) }
            } else {
                VolsCard(recommended, ownedCount, allOwned, ::owns) { buy(it) }
                MemberCard(isMember, hasPlus, memberExpiry) { buy("membership") }
            }
            Text(
                if (en) "Purchases complete on the web — sign in with the same account at store.example to pay, then return to the app and it unlocks automatically · synced across devices"
                else "购买在网页完成 —— 用同一账号登录 store.example 支付,回到 App 自动解锁 · 全设备同步",
                color = Sky.ink2, fontSize = Sky.T.xs, textAlign = TextAlign.Center,
                lineHeight = 16.sp, modifier = Modifier.padding(horizontal = 6.dp)
            )
        }

        // This divider appears in both branches and separates purchasing from the code box.
        Text(if (en) "— or —" else "—— 或 ——", color = Sky.ink2, fontSize = Sky.T.xs)

        // ── 激活码 ──
        Column(
            Modifier.fillMaxWidth().skyCard().padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            SkyField(
                if (en) "Activation code" else "激活码",
                placeholder = if (en) "Enter your activation code" else "输入你的激活码",
                value = code, onChange = { code = it.uppercase() }
            )
            SkyGhostButton(
                if (redeeming) (if (en) "Redeeming…" else "兑换中…")
                else (if (en) "Redeem a code" else "用激活码解锁"),
                enabled = canRedeem,
                modifier = Modifier.fillMaxWidth(),
                onClick = { redeem() }
            )
            // Nothing is rendered while resultMsg is null, that is, before the first attempt,
            // during a request, or after a failure with no message.
            resultMsg?.let {
                Text(
                    it, Modifier.fillMaxWidth(),
                    color = if (resultOk) Sky.grassD else Sky.cinnabar,
                    fontSize = Sky.T.sm, fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }
        }

        // ── 兜底声明 ──
        Text(
            if (en) "Scroll purchases never expire · membership runs 365 days · nothing auto-renews\nAfter paying, come back to the app and content unlocks automatically (if not, just reopen this page)"
            else "卷册买断永不过期 · 会员 365 天有效 · 都不自动续费\n购买完成后回到 App,内容自动解锁(如未刷新,重进本页即可)",
            color = Sky.ink2, fontSize = Sky.T.xs, textAlign = TextAlign.Center,
            lineHeight = 16.sp, modifier = Modifier.padding(horizontal = 6.dp)
        )
    }
}

// ── all-in-one hero(一次到位 · $49.99 · 省 $1.96)──
@Composable
private fun AllHeroCard(onBuy: () -> Unit) {
    // The prices here are fixed text. "$" followed by a digit is not a Kotlin template, so
    // "$49.99" prints literally.
    val en = L.en
    Column(
        Modifier.fillMaxWidth().skyCard()
            .border(1.5.dp, Sky.cinnabar.copy(alpha = 0.35f), RoundedCornerShape(Sky.R.card))
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SkyKicker(
                if (en) "EVERYTHING · ONE AND DONE" else "全 家 桶 · 一 次 到 位",
                Sky.cinnabar, modifier = Modifier.weight(1f)
            )
            Box(
                Modifier.clip(CircleShape).background(Sky.cinnabar)
                    .heightIn(min = 22.dp).padding(horizontal = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    if (en) "BEST VALUE" else "主推",
                    color = Color.White, fontSize = Sky.T.xs, fontWeight = FontWeight.Bold
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Bottom) {
            Text("$49.99", color = Sky.gold, fontSize = Sky.T.num, fontWeight = FontWeight.Bold)
            Text(
                if (en) "separately $51.95" else "单买合计 $51.95",
                color = Sky.ink2, fontSize = Sky.T.sm,
                textDecoration = TextDecoration.LineThrough,
                modifier = Modifier.padding(bottom = 5.dp)
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // One sigil is drawn per shelf row, so four glyphs appear here even though the label
            // next to them says five scrolls.
            VOL_SHELF.forEach { row -> SkyVolGlyph(shelfVol(row.volKey).sigil, 26.dp) }
            Text(
                if (en) "all five scrolls" else "五卷齐读",
                color = Sky.ink2, fontSize = Sky.T.sm,
                modifier = Modifier.padding(start = 2.dp)
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
            PwBullet(SkyGlyphKind.Book, if (en) "All four guide scrolls — bundled in one go" else "旅者指南全四卷 —— 一次打包配齐")
            PwBullet(SkyGlyphKind.Spark, if (en) "Annual membership 365 days — Wheel of Fortune / daily quest / deep bonds / a cast every day" else "年费会员 365 天 —— 命运之轮 / 每日副本 / 深度合盘 / 每日一卦")
            PwBullet(SkyGlyphKind.Refresh, if (en) "Works across web & app · never auto-renews" else "网页 · App 跨端通用,永不自动续费")
        }
        Spacer(Modifier.height(2.dp))
        SkyButton(
            (if (en) "Get everything · " else "一次配齐 · ") + "$49.99",
            onClick = onBuy
        )
    }
}

// ── 四卷单买列表(推荐标记 · ✓已拥有)──
@Composable
private fun VolsCard(
    recommended: String, ownedCount: Int, allOwned: Boolean,
    isOwned: (String) -> Boolean, onBuy: (String) -> Unit
) {
    // The kicker and note above the rows explain that the fifth volume is not sold here but comes
    // with membership.
    val en = L.en
    Column(
        Modifier.fillMaxWidth().skyCard().padding(18.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        SkyKicker(
            if (en) "THE FOUR SCROLLS · YOURS FOR LIFE" else "四 卷 买 断 · 终 身 可 读"
        )
        Text(
            if (en) "The 5th scroll — Wheel of Fortune — refreshes monthly, included with membership below." else "第五卷《命运之轮》逐月翻新,是活内容 —— 随下方年费会员",
            color = Sky.ink2, fontSize = Sky.T.xs, lineHeight = 15.sp,
            modifier = Modifier.padding(top = 4.dp, bottom = 6.dp)
        )
        VOL_SHELF.forEachIndexed { i, row ->
            if (i > 0) ShelfDivider()
            // The badge appears only on an unowned row whose sku equals the recommendation. An
            // owned recommended volume shows "Owned" with no badge, and no other row is
            // highlighted instead.
            VolShelfRow(
                row = row, recommended = (recommended == row.sku && !isOwned(row.volKey)),
                owned = isOwned(row.volKey),
                onBuy = { onBuy(row.sku) }
            )
        }
        // toggle:部分持有但未齐 → 提示补齐
        if (ownedCount > 0 && !allOwned) {
            ShelfDivider()
            Text(
                if (en) "You own $ownedCount/4 scrolls — complete the rest above, membership sold separately." else "你已拥有 $ownedCount/4 卷 —— 其余单卷补齐即可,会员可单独开通。",
                color = Sky.ink2, fontSize = Sky.T.xs, lineHeight = 15.sp,
                modifier = Modifier.padding(vertical = 8.dp)
            )
        }
    }
}

@Composable
private fun ShelfDivider() {
    // A 1dp full-width rule in the line colour, shared by the row separators and the
    // partial-ownership note.
    Box(Modifier.fillMaxWidth().height(1.dp).background(Sky.line))
}

@Composable
private fun VolShelfRow(row: ShelfRow, recommended: Boolean, owned: Boolean, onBuy: () -> Unit) {
    val en = L.en
    // The volume's name, feature text and sigil come from VOLS through shelfVol. Only the price
    // comes from the shelf row.
    val v = shelfVol(row.volKey)
    Row(
        Modifier.fillMaxWidth().padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SkyVolGlyph(v.sigil, 34.dp)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(v.nameT(en), color = Sky.ink, fontSize = Sky.T.md, fontWeight = FontWeight.SemiBold)
                if (recommended) {
                    Text(
                        if (en) "For you" else "为你推荐",
                        color = Sky.cinnabar, fontSize = Sky.T.xs, fontWeight = FontWeight.Bold,
                        modifier = Modifier.clip(CircleShape).background(Sky.cinnabar.copy(alpha = 0.1f))
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    )
                }
            }
            // maxLines = 1 keeps every row the same height even when a feature text is long.
            Text(
                v.featuresT(en), color = Sky.ink2, fontSize = Sky.T.xs,
                maxLines = 1
            )
        }
        // An owned row replaces the price pill with a check, so a volume that is already owned
        // cannot be bought from here.
        if (owned) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                SkyGlyph(SkyGlyphKind.Check, 11.dp, Sky.grassD)
                Text(
                    if (en) "Owned" else "已拥有",
                    color = Sky.grassD, fontSize = Sky.T.sm, fontWeight = FontWeight.SemiBold
                )
            }
        } else {
            BuyPill(row.price, recommended = recommended, onClick = onBuy)
        }
    }
}

@Composable
private fun BuyPill(price: String, recommended: Boolean, onClick: () -> Unit) {
    // A recommended pill is filled cinnabar with white text. Its border alpha of 0 hides the
    // outline. Other pills get a faint tint and a half-opacity outline.
    val bg = if (recommended) Sky.cinnabar else Sky.cinnabar.copy(alpha = 0.08f)
    val fg = if (recommended) Color.White else Sky.cinnabar
    Box(
        Modifier.pressable(onClick).clip(CircleShape).background(bg)
            .border(1.dp, Sky.cinnabar.copy(alpha = if (recommended) 0f else 0.5f), CircleShape)
            .heightIn(min = 36.dp)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(price, color = fg, fontSize = Sky.T.sm, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun MemberCard(isMember: Boolean, hasPlus: Boolean, expiry: Double?, onBuy: () -> Unit) {
    val en = L.en
    Column(
        Modifier.fillMaxWidth().skyCard().padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SkyKicker(
                if (en) "ANNUAL MEMBERSHIP · WITH THE 5TH SCROLL" else "年 费 会 员 · 含 命 运 之 轮",
                modifier = Modifier.weight(1f)
            )
            // The status chip appears only for members. expiry is treated as seconds, because it
            // is multiplied by 1000 to give the milliseconds Date expects (1000 s becomes
            // 1,000,000 ms). It is formatted in the device's default locale and time zone.
            if (isMember) {
                expiry?.let {
                    val fmt = SimpleDateFormat("yyyy.M.d", Locale.getDefault())
                    val dateStr = fmt.format(Date((it * 1000).toLong()))
                    Text(
                        if (en) "✓ Member · until $dateStr" else "✓ 生效中 · 至 $dateStr",
                        color = Sky.grassD, fontSize = Sky.T.xs, fontWeight = FontWeight.Bold
                    )
                } ?: Text(
                    if (en) "✓ Member" else "✓ 生效中",
                    color = Sky.grassD, fontSize = Sky.T.xs, fontWeight = FontWeight.Bold
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Bottom) {
            Text("$19.99", color = Sky.gold, fontSize = Sky.T.num, fontWeight = FontWeight.Bold)
            // 19.99 / 365 ≈ 0.055, which is rounded to the "about $0.05 a day" shown here.
            Text(
                if (en) "/ year · about $0.05 a day" else "/ 年 · 合每天约 5 美分",
                color = Sky.ink2, fontSize = Sky.T.sm,
                modifier = Modifier.padding(bottom = 5.dp)
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
            PwBullet(SkyGlyphKind.Calendar, if (en) "The 5th scroll · Wheel of Fortune — every month's reading, refreshed as time moves" else "第五卷《命运之轮》—— 每个月的运势,随时间常新")
            PwBullet(SkyGlyphKind.Flag, if (en) "Daily quest: lock your storyline + pro guidance" else "每日副本:选定主线 + 专业建议(方位/时辰/佩戴)")
            PwBullet(SkyGlyphKind.People, if (en) "Deep bond readings with every friend you connect" else "羁绊深度合盘 —— 每连接一位新朋友都有新内容")
            PwBullet(SkyGlyphKind.Die, if (en) "One oracle cast every day" else "每日一卦 —— 天天都可问")
        }
        // Non-members get the filled Join button. Members without the legacy pass get a Renew
        // button that calls the same membership purchase. A member holding the pass gets no
        // button.
        if (!isMember) {
            Spacer(Modifier.height(2.dp))
            SkyButton(
                (if (en) "Join · " else "开通年费会员 · ") +
                    (if (en) "$19.99 / year" else "$19.99 / 年"),
                onClick = onBuy
            )
        } else if (!hasPlus) {
            SkyGhostButton(
                if (en) "Renew · +365 days" else "续费 · +365 天",
                icon = SkyGlyphKind.Refresh,
                onClick = onBuy
            )
        }
    }
}

@Composable
private fun PwBullet(kind: SkyGlyphKind, s: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
        // The fixed 18dp slot keeps every bullet's text starting at the same x. The 3dp top
        // padding lines the glyph up with the first line of wrapped text.
        Box(Modifier.width(18.dp).padding(top = 3.dp), contentAlignment = Alignment.Center) {
            SkyGlyph(kind, 13.dp, Sky.grassD)
        }
        Text(
            s, color = Sky.ink, fontSize = Sky.T.body,
            lineHeight = 20.sp, modifier = Modifier.weight(1f)
        )
    }
}
