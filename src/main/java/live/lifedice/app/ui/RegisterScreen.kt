/*
 * Runs the sign-up form. It collects an account identifier, an optional name, the password twice
 * and an optional invite code, checks them locally, then calls session.register in a coroutine. If
 * the name is left blank, a backend name suggestion is offered on a bottom sheet before
 * registering. That suggestion is fetched once on first compose and reused. If no suggestion can
 * be fetched, registration goes ahead with an empty name. Once the window is focused, the
 * clipboard is read a single time and extractInvite may fill the invite field, which also tags the
 * later registration for analytics.
 */
package live.lifedice.app.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import live.lifedice.app.data.Analytics
import live.lifedice.app.data.ApiException
import live.lifedice.app.data.L
import live.lifedice.app.data.Net
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.Sky
import java.util.Locale

/** Pulls an invite code out of arbitrary text (link parameter, labelled code or "code xxx"); lower-cased. */
fun extractInvite(s: String): String? {
    // Patterns are tried in list order, and the first pattern that matches wins, not the earliest
    // match in the text. For "code ab12 … invite=XY34" the link pattern runs first and yields
    // "xy34". The keyword pattern is case-sensitive, so "Code 1234" does not match it.
    for (pattern in listOf(
        "invite=([a-zA-Z0-9]{4,12})",
        "邀请码\\s*[:：]?\\s*([a-zA-Z0-9]{4,12})",
        "code\\s+([a-zA-Z0-9]{4,12})",
    )) {
        // The character class is bounded only by {4,12} with no word boundary. A longer run such
        // as "invite=ABCDEFGHIJKLMNOP" is cut to its first 12 characters, giving "abcdefghijkl".
        val match = Regex(pattern).find(s)
        // Group 1 is the code itself. Locale.ROOT keeps lower-casing independent of the device
        // language, for example the Turkish dotted/dotless i.
        if (match != null) return match.groupValues[1].lowercase(Locale.ROOT)
    }
    // Reached when no pattern matches, including for empty text.
    return null
}

/**
 * onSuccess runs after the backend accepts the registration, onLogin comes from the footer link,
 * and onBack from the system back gesture.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(session: Session, onSuccess: () -> Unit, onLogin: () -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Read once per composition for labels. Code inside lambdas and coroutines reads L.en again
    // when it runs.
    val en = L.en
    var identifier by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var nickname by remember { mutableStateOf("") }
    var invite by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }
    var inviteFromClipboard by remember { mutableStateOf(false) }
    // Controls only whether the button is enabled. For example, password "abcdefg" (7 chars) keeps
    // it disabled. The identifier format is not checked here, only in submit.
    val valid = identifier.isNotEmpty() && password.length >= 8 && confirm == password

    // Name gate: when the nickname is left blank, a backend-suggested name
    // is offered on a bottom sheet to accept, re-roll or replace.
    var suggested by remember { mutableStateOf<String?>(null) }
    // askName shows the suggestion sheet. rerolling is true while a new suggestion is loading,
    // which dims the sheet and blocks accepting.
    var askName by remember { mutableStateOf(false) }
    var rerolling by remember { mutableStateOf(false) }

    // Picked once so the placeholder doesn't reshuffle on every recompose.
    val nicknamePlaceholder = remember {
        // English always shows one fixed hint. Otherwise one of six examples is chosen at random,
        // once per time this screen enters composition.
        if (L.en) "e.g. Orion / Lyra / Echo (optional)"
        else listOf(
            "留白 / 夜行者·阿藤 / Skyy",
            "月下问酒 / Echo / 鹿野初九",
            "青衫故人 / Orion / 一程山水",
            "半盏茶 / Selene / 江南旧梦",
            "听风者 / Mira / 雪落空山",
            "南屏 / Astrid / 春风十里"
        ).random()
    }

    /** Fetch a single traveler-name suggestion from the backend. Returns
     * null on any error so the caller falls back to registering without a name. */
    suspend fun fetchSuggestion(): String? {
        // Any failure, whether network, ApiException or JSON decoding, is caught and turned into
        // null.
        return try {
            val locale = if (L.en) "en" else "zh"
            val resp = Net.json.decodeFromString<NameSuggestion>(
                Net.requestRaw("/api/name/suggest?locale=$locale", "GET", null, null)
            )
            // A null or blank name also becomes null, so callers never get an empty suggestion.
            resp.name.takeIf { !it.isNullOrBlank() }
        } catch (_: Exception) {
            null
        }
    }

    // An empty finalName means registering without a name. loading is set before launching so the
    // button shows its busy label at once.
    fun doSubmit(finalName: String) {
        loading = true
        scope.launch {
            try {
                // The identifier and invite are trimmed, but the password is sent exactly as
                // typed, so surrounding spaces count as part of it.
                session.register(identifier.trim(), password, invite.trim(), finalName)
                // The flag stays set even if the invite field was edited by hand after being
                // auto-filled.
                if (inviteFromClipboard) {
                    Analytics.track("v2_register", "clipboard_invite")
                }
                // loading is cleared before navigating, so the form is back in its idle state if
                // it stays on screen.
                loading = false
                onSuccess()
            } catch (e: ApiException) {
                loading = false
                // HTTP 409 (conflict) gets a hint to log in instead. Any other API error shows the
                // server-provided userMessage.
                error = if (e.code == 409) {
                    if (L.en) "This account may already exist — try \"Back to login\" instead."
                    else "这个账号可能已注册过了 —— 直接「返回登录」试试。"
                } else e.userMessage
            } catch (_: Exception) {
                // Any non-API exception is reported as a connectivity failure.
                loading = false
                error = if (L.en) "Registration failed — check your connection" else "注册失败,请检查网络"
            }
        }
    }

    // Runs the checks in order: identifier format, password match, then length. The first failure
    // sets error and stops, so only one message is shown at a time.
    fun submit() {
        error = null
        // Local validation before anything goes to the backend.
        identifierError(identifier, L.en)?.let { error = it; return }
        if (password != confirm) { error = if (L.en) "The passwords don't match" else "两次输入的密码不一致"; return }
        if (password.length < 8) { error = if (L.en) "Password needs at least 8 characters" else "密码至少 8 位"; return }

        // A non-blank name skips the suggestion sheet and registers immediately with the trimmed
        // name.
        if (nickname.isNotBlank()) {
            doSubmit(nickname.trim())
        } else {
            scope.launch {
                // This fetches again only when the first-compose prefetch left suggested null, for
                // example because it failed.
                if (suggested == null) suggested = fetchSuggestion()
                if (suggested != null) {
                    // Registration now waits on the sheet: it is sent only from onAccept there.
                    askName = true
                } else {
                    // No suggestion available — register without a name.
                    doSubmit("")
                }
            }
        }
    }

    // Intercepts system back so it goes through onBack rather than the default back behaviour.
    BackHandler { onBack() }

    // Pre-fetch a name suggestion on first compose.
    LaunchedEffect(Unit) { suggested = fetchSuggestion() }

    // Clipboard invite auto-fill: once the window has focus, scan the
    // clipboard a single time for an invite code.
    val context = LocalContext.current
    val windowInfo = LocalWindowInfo.current
    // Reading focus here restarts the effect below whenever focus changes, so the clipboard check
    // runs once the window actually gains focus. Android allows clipboard reads only by the
    // focused app.
    val focused = windowInfo.isWindowFocused
    var clipboardChecked by remember { mutableStateOf(false) }
    LaunchedEffect(focused) {
        // The check is skipped once already done or if an invite code is already present.
        if (windowInfo.isWindowFocused && !clipboardChecked && invite.isEmpty()) {
            // Set before reading, so a missing clipboard service or a read failure does not cause
            // another attempt on the next focus change.
            clipboardChecked = true
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                ?: return@LaunchedEffect
            // Only the first clip item is examined. coerceToText also turns non-text items such as
            // URIs into text, and any exception while reading counts as an empty clipboard.
            val text = try {
                cm.primaryClip?.getItemAt(0)?.coerceToText(context)?.toString()
            } catch (_: Exception) {
                null
            } ?: return@LaunchedEffect
            val code = extractInvite(text)
            // Without a match the invite field and the analytics flag stay untouched.
            if (code != null) {
                invite = code
                inviteFromClipboard = true
            }
        }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        SkyBackground(height = 260.dp)

        // Vertical scrolling plus imePadding keeps the lower fields and the button reachable above
        // the soft keyboard.
        Column(
            Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(8.dp))

            SkyHeader(
                eyebrow = "BEGIN YOUR JOURNEY",
                title = if (en) "New Traveler Registry" else "新旅者登记",
            )

            Column(
                modifier = Modifier
                    .padding(top = 20.dp)
                    .fillMaxWidth()
                    .skyCard()
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                SkyField(
                    label = if (en) "Email / Phone" else "邮箱 / 手机号",
                    hint = if (en) "(for account recovery)" else "(用于找回账号)",
                    value = identifier,
                    onChange = { identifier = it },
                    placeholder = if (en) "your@email.com or 13800138000" else "your@email.com 或 13800138000",
                    keyboardType = KeyboardType.Email,
                )
                SkyField(
                    label = if (en) "Traveler name" else "角色名",
                    hint = if (en) "(optional — we'll name you)" else "(选填 · 不填我们替你取)",
                    value = nickname,
                    onChange = { nickname = it },
                    placeholder = nicknamePlaceholder,
                )
                SkyField(
                    label = if (en) "Password" else "密码",
                    hint = if (en) "(8+ characters)" else "(至少 8 位)",
                    value = password,
                    onChange = { password = it },
                    placeholder = if (en) "Set your password" else "设置登录密码",
                    isPassword = true,
                )
                SkyField(
                    label = if (en) "Confirm password" else "确认密码",
                    value = confirm,
                    onChange = { confirm = it },
                    placeholder = if (en) "Enter it again" else "再输一次",
                    isPassword = true,
                )
                // Shown only for clipboard-filled invites, never for ones typed by hand.
                if (inviteFromClipboard) {
                    // Chip telling the user an invite code was picked up from the clipboard.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(Sky.R.chip))
                            .background(Sky.grass.copy(alpha = 0.14f))
                            .padding(horizontal = 12.dp, vertical = 9.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        SkyGlyph(SkyGlyphKind.Link, 13.dp, tint = Sky.grassD)
                        Text(
                            if (en) "Invite code detected — register and your bond forms automatically"
                            else "检测到邀请码 —— 注册即和 TA 自动结绊",
                            color = Sky.grassD,
                            fontSize = Sky.T.sm,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
                SkyField(
                    label = if (en) "Invite code" else "邀请码",
                    hint = if (en) "(optional)" else "(选填)",
                    value = invite,
                    onChange = { invite = it },
                    placeholder = if (en) "Invite code (optional)" else "邀请码(选填)",
                )
                // The latest message from submit or doSubmit appears above the button. submit
                // clears it on each new attempt.
                error?.let { SkyError(it) }
                Spacer(Modifier.height(4.dp))
                val primaryLabel = if (loading) {
                    if (en) "Adding you to the registry…" else "正在登记…"
                } else {
                    if (en) "Register & enter" else "注册并进入"
                }
                // The button is enabled only by valid. The loading flag swaps the label to the
                // in-progress text.
                SkyButton(primaryLabel, loading, enabled = valid) { submit() }
            }

            Spacer(Modifier.height(14.dp))
            SkyFootLink(
                question = if (en) "Already have an account?" else "已经有账号?",
                action = if (en) "Back to login →" else "返回登录 →",
                onClick = onLogin
            )

            Text(
                if (en)
                    "Used only to identify your account · never shared with third parties"
                else
                    "信息仅用于账号识别 · 不会分享给第三方",
                color = Sky.ink2,
                fontSize = Sky.T.xs,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 12.dp, bottom = 28.dp)
            )
        }
    }

    // Name-suggestion sheet, reached only when the nickname was left blank.
    // Accepting registers with the suggested name; dismissing or choosing
    // to pick one returns to the form.
    if (askName) {
        // Dismissing returns to the form without registering. suggested is kept, so the next
        // blank-name submit reopens the sheet with the same name.
        ModalBottomSheet(
            onDismissRequest = { askName = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Sky.paper,
        ) {
            // A null suggestion becomes "", which the sheet shows as "…" with accepting disabled.
            val suggestion = suggested ?: ""
            NameSuggestSheet(
                suggestion = suggestion,
                rerolling = rerolling,
                onAccept = { name ->
                    askName = false
                    nickname = name
                    doSubmit(name)
                },
                onReroll = {
                    rerolling = true
                    scope.launch {
                        // On failure suggested becomes null, which disables "Use this" until a
                        // later shuffle succeeds.
                        suggested = fetchSuggestion()
                        rerolling = false
                    }
                },
                onCustom = { askName = false },
            )
        }
    }
}

/**
 * Name-suggestion bottom sheet: shows the suggested name with
 * accept / shuffle / pick-your-own actions.
 */
@Composable
private fun NameSuggestSheet(
    suggestion: String,
    rerolling: Boolean,
    onAccept: (String) -> Unit,
    onReroll: () -> Unit,
    onCustom: () -> Unit,
) {
    val en = L.en
    // Purely presentational. All state lives in RegisterScreen and arrives as parameters and
    // callbacks.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .padding(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            if (en) "Want to name yourself?" else "给自己起个名字?",
            modifier = Modifier.padding(top = 8.dp),
            color = Sky.ink, fontSize = Sky.T.h, fontWeight = FontWeight.Bold,
        )
        Text(
            if (en) "You left the name blank. We picked one for you —"
            else "你没填名字。我们替你取了一个 ——",
            color = Sky.ink2, fontSize = Sky.T.sm,
            textAlign = TextAlign.Center,
        )
        // Suggested name card, dimmed while a new one is loading.
        Text(
            text = if (suggestion.isEmpty()) "…" else suggestion,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Sky.R.embed))
                .background(Sky.embed)
                .padding(vertical = 18.dp)
                .alpha(if (rerolling) 0.45f else 1f),
            color = Sky.cinnabar,
            fontSize = Sky.T.num,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        // Disabled while the name is empty or still loading, so only a fully fetched suggestion
        // can be passed to onAccept.
        SkyButton(
            label = if (en) "Use this" else "就用这个",
            enabled = suggestion.isNotEmpty() && !rerolling,
            onClick = { onAccept(suggestion) },
        )
        // Secondary row — "Shuffle" + "I'll pick one".
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // While rerolling, the pressable modifier is dropped entirely, so taps cannot start
            // overlapping fetches. The 44dp minimum height keeps a usable touch target.
            Text(
                if (en) "Shuffle" else "换一个",
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 44.dp)
                    .then(if (rerolling) Modifier.alpha(0.5f) else Modifier.pressable(onReroll))
                    .padding(vertical = 12.dp),
                color = Sky.ink, fontSize = Sky.T.body,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            // Pick-your-own only closes the sheet, and the user then types a name into the form.
            Text(
                if (en) "I'll pick one" else "我自己起",
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 44.dp)
                    .pressable(onCustom)
                    .padding(vertical = 12.dp),
                color = Sky.ink, fontSize = Sky.T.body,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
        }
        // The note sits below both actions and is always shown, whatever the loading state.
        Text(
            if (en) "You can always rename yourself later in Settings."
            else "以后在设置里随时能改。",
            color = Sky.ink2, fontSize = Sky.T.xs,
        )
    }
}
