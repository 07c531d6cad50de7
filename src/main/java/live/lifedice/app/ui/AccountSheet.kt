/*
 * Builds the account bottom sheet and the helpers it relies on. AccountSheet keeps every piece of
 * sheet state in remembered MutableStates and hands them to the card composables, the dialogs, and
 * the suspending helpers, which write results back into them. On first composition it loads
 * character, billing and invite data; after a purchase or a rename it reloads through load. Each
 * dialog shows only while its flag is true and clears the flag itself. flash drives the toast text
 * that the sheet overlays at its bottom.
 */
package live.lifedice.app.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import live.lifedice.app.data.ApiException
import live.lifedice.app.data.BillingMe
import live.lifedice.app.data.CharacterMe
import live.lifedice.app.data.CharacterMeResponse
import live.lifedice.app.data.InviteResponse
import live.lifedice.app.data.L
import live.lifedice.app.data.Net
import live.lifedice.app.data.Session
import live.lifedice.app.data.memberAccess
import live.lifedice.app.data.memberExpiry
import live.lifedice.app.data.volAccess
import live.lifedice.app.ui.theme.LD

/** 账户面板:角色、会员、邀请码、设置、会话;各块的状态都在这里。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountSheet(session: Session, onDismiss: () -> Unit, onLogout: () -> Unit, onReviseBirth: () -> Unit) {
    val en = L.en
    // A missing auth token becomes an empty string, and that string is what gets passed to every
    // request below.
    val token = session.authToken ?: ""
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // These states use remember, not rememberSaveable, so they start fresh whenever the sheet
    // leaves composition and comes back.
    val character = remember { mutableStateOf<CharacterMe?>(null) }
    val billing = remember { mutableStateOf<BillingMe?>(null) }
    val inviteCode = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    val notifState = remember { mutableStateOf("") }
    val toast = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val qrSheetCode = remember { mutableStateOf<String?>(null) }
    val acctPaywall = remember { mutableStateOf(false) }
    val redeeming = remember { mutableStateOf(false) }
    val renaming = remember { mutableStateOf(false) }
    val birthEditOpen = remember { mutableStateOf(false) }
    val confirmLogout = remember { mutableStateOf(false) }
    val confirmDelChar = remember { mutableStateOf(false) }
    val confirmDelAcct = remember { mutableStateOf(false) }
    // After a grant, the state is re-read through checkNotif, which can still report "denied" if
    // notifications are off at the system level. A refusal sets "denied" directly.
    val notifLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) checkNotif(ctx, notifState) else notifState.value = "denied"
    }
    // Clears the session first, then tells the caller, so the caller's next screen sees a
    // signed-out session.
    val logout = { session.logout(); onLogout() }
    // Keyed on Unit, so it runs once each time the sheet enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { initAccount(token, character, billing, inviteCode, loading, ctx, notifState) }
    // 修订生辰:离开面板去生辰页,重新起盘。
    LaunchedEffect(birthEditOpen.value) { if (birthEditOpen.value) { birthEditOpen.value = false; onReviseBirth() } }

    val b = billing.value
    val isMember = b?.memberAccess == true
    // memberExpiry is treated as seconds and multiplied by 1000 for Date; for example, 90 becomes
    // 90,000 ms. The pattern prints the month and day without zero padding.
    val expiryLabel = b?.memberExpiry?.let { SimpleDateFormat("yyyy.M.d", Locale.getDefault()).format(Date((it * 1000).toLong())) }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = LD.paper) {
        Box {
            Column(
                Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 30.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Each card is built from the shared states and then invoked inside this Column,
                // so the cards read and write the same state objects as the dialogs below.
                with(AccountSheetSettingsCard(en, character, isMember, renaming, birthEditOpen)) { invoke() }
                // This card is invoked with the Column's scope passed explicitly as this.
                AccountSheetCardContent(isMember, en, expiryLabel, b?.features?.guide_plus == true, billing, acctPaywall, redeeming)(this)
                InviteCodeCard(en, inviteCode, clipboard, scope, toast, qrSheetCode)
                with(SettingsCardContent(en, session, scope, notifLauncher, ctx, notifState, character, confirmDelChar, confirmDelAcct)) { invoke() }
                AccountSessionCard(en, session, character, confirmLogout)
            }
            // 提示条浮在面板底部,不随内容滚动。
            toast.value?.let {
                // The text is aligned to the Box's bottom edge, outside the scrolling Column, so
                // it stays fixed while the content scrolls.
                Text(it, Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp).clip(CircleShape).background(LD.ink.copy(alpha = 0.85f))
                    .padding(horizontal = 16.dp, vertical = 8.dp), color = Color.White, fontSize = 12.5.sp)
            }
        }
    }

    // A non-null code opens the QR sheet; dismissing it sets the code back to null, which removes
    // the sheet.
    qrSheetCode.value?.let { c ->
        ModalBottomSheet(onDismissRequest = { qrSheetCode.value = null }, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = LD.paper) { AccountQrSheet(session, c) }
    }
    if (acctPaywall.value) {
        ModalBottomSheet(onDismissRequest = { acctPaywall.value = false }, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = LD.paper) {
            // After the paywall finishes, all account data is reloaded, so member status, expiry
            // and owned scrolls reflect the purchase.
            PaywallSheet(session, "account") { scope.launch { load(token, character, billing, inviteCode, loading) } }
        }
    }
    if (redeeming.value) {
        // Remembered inside the if, so the field is empty again each time the dialog reopens.
        val code = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { redeeming.value = false },
            containerColor = LD.paper,
            title = { Text(if (en) "Redeem a code" else "兑换激活码", color = LD.ink) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Input is uppercased as it is typed, so the code sent below is always
                    // uppercase.
                    SkyField(if (en) "Activation code" else "激活码", code.value, { code.value = it.uppercase() })
                    // Errors from redeeming are also shown inside the dialog, in cinnabar, under
                    // the field.
                    toast.value?.let { Text(it, color = LD.cinnabar, fontSize = 12.sp) }
                }
            },
            confirmButton = {
                TextButton(enabled = !busy.value && code.value.isNotBlank(), onClick = {
                    setBusy(busy, true)
                    scope.launch {
                        // The code is trimmed before sending; redeemCode gets a callback that
                        // closes the dialog, plus every state it may refresh or report into.
                        redeemCode(code.value.trim(), token, { redeeming.value = false }, character, billing, inviteCode, loading, scope, toast, busy)
                    }
                }) { Text(if (busy.value) (if (en) "Redeeming…" else "兑换中…") else (if (en) "Activate" else "激活"), color = LD.jadeInk) }
            },
            dismissButton = { TextButton(onClick = { redeeming.value = false }) { Text(if (en) "Cancel" else "取消", color = LD.inkSoft) } },
        )
    }
    if (renaming.value) {
        // Seeded once from the current character name when the dialog opens.
        val name = remember { mutableStateOf(character.value?.name ?: "") }
        AlertDialog(
            onDismissRequest = { renaming.value = false },
            containerColor = LD.paper,
            title = { Text(if (en) "Rename your character" else "角色改名", color = LD.ink) },
            text = { SkyField(if (en) "Character name" else "角色名", name.value, { name.value = it }) },
            confirmButton = {
                TextButton(enabled = name.value.isNotBlank(), onClick = {
                    renaming.value = false
                    // 改名后重拉角色与角色卡;被拒时提示服务端的话。
                    scope.launch {
                        try {
                            Net.requestRaw("/api/character/rename", "POST", mapOf("name" to name.value.trim()), token)
                        } catch (e: Exception) {
                            // Shows the server's userMessage for an ApiException, otherwise a
                            // local fallback; the return skips the reload, so the old name stays
                            // on screen.
                            flash(scope, toast, (e as? ApiException)?.userMessage ?: if (en) "Rename failed" else "改名失败")
                            return@launch
                        }
                        load(token, character, billing, inviteCode, loading)
                        // Errors from refreshing the card are ignored, so a rename that succeeded
                        // is not reported as a failure.
                        try { session.fetchCard() } catch (_: Exception) {}
                    }
                }) { Text(if (en) "Save" else "保存", color = LD.jadeInk) }
            },
            dismissButton = { TextButton(onClick = { renaming.value = false }) { Text(if (en) "Cancel" else "取消", color = LD.inkSoft) } },
        )
    }
    ConfirmDialog(confirmLogout, if (en) "Sign out of this account?" else "退出当前账号?", if (en) "Yes, sign out" else "确认退出", logout)
    // Deleting the character runs resetCharacter with logout as its follow-up; any failure message
    // goes to the toast through flash.
    ConfirmDialog(confirmDelChar, if (en) "Delete your character? Your chart is cleared and you sign in again to recast it." else "删除角色?命盘将清空,重新登录后重塑。",
        if (en) "Delete & sign out" else "删除并退出") { scope.launch { resetCharacter(token, logout) { flash(scope, toast, it) } } }
    ConfirmDialog(confirmDelAcct, if (en) "Delete your account? This cannot be undone." else "注销账号?此操作不可撤销。",
        if (en) "Delete forever" else "永久注销") { scope.launch { deleteAccount(token, logout) { flash(scope, toast, it) } } }
}

/**
 * Shared yes/cancel dialog. Both buttons close it, and confirm closes it before running the
 * action.
 */
@Composable
private fun ConfirmDialog(open: MutableState<Boolean>, text: String, action: String, onConfirm: () -> Unit) {
    if (!open.value) return
    AlertDialog(
        onDismissRequest = { open.value = false },
        containerColor = LD.paper,
        text = { Text(text, color = LD.ink) },
        confirmButton = { TextButton(onClick = { open.value = false; onConfirm() }) { Text(action, color = LD.cinnabar) } },
        dismissButton = { TextButton(onClick = { open.value = false }) { Text(if (L.en) "Cancel" else "再想想", color = LD.inkSoft) } },
    )
}

/** 拉取角色、额度、邀请码;各自失败互不影响。 */
suspend fun load(
    token: String,
    character: MutableState<CharacterMe?>,
    billing: MutableState<BillingMe?>,
    inviteCode: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    // The three fetches are independent. A failed one keeps its previous value, and loading goes
    // false only after all three have been tried.
    loading.value = true
    try { character.value = Net.json.decodeFromString<CharacterMeResponse>(Net.requestRaw("/api/character/me", "GET", null, token)).character } catch (_: Exception) {}
    try { billing.value = Net.json.decodeFromString<BillingMe>(Net.requestRaw("/api/billing/me", "GET", null, token)) } catch (_: Exception) {}
    try { inviteCode.value = Net.json.decodeFromString<InviteResponse>(Net.requestRaw("/api/invite", "GET", null, token)).code } catch (_: Exception) {}
    loading.value = false
}

/** 通知态:on / off(可申请)/ denied(系统中已关)。 */
fun checkNotif(ctx: Context, notifState: MutableState<String>) {
    // On Android 13 and later the runtime permission is checked first: without it the state is
    // "off", meaning it can still be requested. Otherwise the system setting decides between "on"
    // and "denied". Below Android 13 only the system setting is checked.
    notifState.value = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED -> "off"
        NotificationManagerCompat.from(ctx).areNotificationsEnabled() -> "on"
        else -> "denied"
    }
}

/** 提示条:显示 [msg],约 2 秒后自动清掉(期间被换成别的提示则不动)。 */
fun flash(scope: CoroutineScope, toast: MutableState<String?>, msg: String) {
    toast.value = msg
    // The timer only clears the text if it is still msg. For example, if "A" is flashed at 0 s and
    // "B" at 1 s, A's timer at 2 s leaves B, and B clears at 3 s. A repeat of the same text is
    // cleared by the earlier timer.
    scope.launch { delay(2000); if (toast.value == msg) toast.value = null }
}

fun setBusy(busy: MutableState<Boolean>, value: Boolean) { busy.value = value }

/**
 * Thin accessors over the billing state.
 */
fun readBilling(billing: MutableState<BillingMe?>): BillingMe? = billing.value

fun writeBilling(billing: MutableState<BillingMe?>, me: BillingMe?) { billing.value = me }

/** 键值行:左标签,右值;highlight 用金色。 */
@Composable
fun RowKV(label: String, value: String, highlight: Boolean = false) {
    // The weighted Spacer pushes the value to the right edge; rows are at least 36 dp tall.
    Row(Modifier.fillMaxWidth().heightIn(min = 36.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = LD.ink, fontSize = 13.5.sp)
        Spacer(Modifier.weight(1f))
        Text(value, color = if (highlight) LD.legendaryGold else LD.inkSoft, fontSize = 13.sp,
            fontWeight = if (highlight) FontWeight.SemiBold else null)
    }
}

/** 操作行:左标签,右侧描边小按钮;整行可点。 */
@Composable
fun RowAction(label: String, action: String, color: Color, onClick: () -> Unit) {
    // The whole row responds to taps, not only the pill on the right.
    Row(Modifier.fillMaxWidth().heightIn(min = 36.dp).pressable(onClick), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = LD.ink, fontSize = 13.5.sp)
        Spacer(Modifier.weight(1f))
        // The pill's background is the action color at 10 % alpha, with text in the full color.
        Text(action, Modifier.clip(CircleShape).background(color.copy(alpha = 0.1f)).padding(horizontal = 11.dp, vertical = 5.dp),
            color = color, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}

/** 已购卷册:四卷中已拥有的,没有则显示"无"。 */
@Composable
fun OwnedVolsRow(billing: BillingMe?) {
    val en = L.en
    // Calendar is never listed. With null billing, volAccess is never called and the list is
    // empty. With two owned scrolls, the row reads "name · name"; with none, it shows the None
    // text.
    val owned = VOLS.filter { it.key != "calendar" && billing?.volAccess(it.key) == true }
    RowKV(if (en) "Owned scrolls" else "已购卷册", owned.joinToString(" · ") { it.nameT(en) }.ifEmpty { if (en) "None" else "无" })
}
