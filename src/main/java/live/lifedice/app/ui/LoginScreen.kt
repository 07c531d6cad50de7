/*
 * Shows a bilingual sign-in form that collects an identifier and a password and signs the user in
 * through Session. The input fields, error text and loading flag are remembered Compose state, so
 * each change redraws the form. Pressing the button runs submit, which checks the identifier
 * locally, then calls session.login in a coroutine. On success it calls onSuccess; on failure it
 * shows a message in the card. Links below the card lead to registration or an external password
 * page.
 */
package live.lifedice.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import live.lifedice.app.data.ApiException
import live.lifedice.app.data.L
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.Sky

@Composable
fun LoginScreen(session: Session, onSuccess: () -> Unit, onRegister: () -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val uri = LocalUriHandler.current
    // The language is read once per composition and picks every English or Chinese label below.
    val en = L.en
    var identifier by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }

    // Only emptiness is checked here, so a whitespace-only identifier still enables the button and
    // is then checked by identifierError.
    val canSubmit = identifier.isNotEmpty() && password.isNotEmpty()

    BackHandler(enabled = false) { onBack() } // disabled, so system back is not intercepted

    fun submit() {
        // Clearing first makes a retry drop the previous message even if the new attempt fails the
        // same way.
        error = null
        // A non-null result is shown as the error, and the early return leaves loading false and
        // skips the network call.
        identifierError(identifier, L.en)?.let { error = it; return }
        loading = true
        scope.launch {
            try {
                // Only the identifier is trimmed, so a password is sent exactly as typed, spaces
                // included.
                session.login(identifier.trim(), password)
                // Loading is reset before onSuccess so the button label is correct if this screen
                // stays composed after navigation.
                loading = false
                onSuccess()
            } catch (e: ApiException) {
                loading = false
                error = e.userMessage
            } catch (e: Exception) {
                loading = false
                // This reads L.en at the time of failure rather than the en captured for layout.
                error = if (L.en) "Login failed — check your connection" else "登录失败,请检查网络"
            }
        }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        SkyBackground(260.dp)
        Column(
            Modifier.fillMaxSize().systemBarsPadding().verticalScroll(rememberScrollState())
                .imePadding().padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(8.dp))
            SkyHeader("WELCOME BACK", if (en) "The Traveler Returns" else "旅者归来")

            Column(
                Modifier.padding(top = 20.dp).fillMaxWidth().skyCard().padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                SkyField(
                    label = if (en) "Email / Phone" else "邮箱 / 手机号",
                    hint = if (en) "(the one you registered with)" else "(注册时填写的那个)",
                    placeholder = if (en) "your@email.com or 13800138000" else "your@email.com 或 13800138000",
                    value = identifier, onChange = { identifier = it },
                    keyboardType = KeyboardType.Email,
                )
                SkyField(
                    label = if (en) "Password" else "密码",
                    placeholder = if (en) "Enter your password" else "输入密码",
                    value = password, onChange = { password = it }, isPassword = true,
                )

                // The error sits just above the button and disappears when error is null.
                error?.let { SkyError(it) }
                Spacer(Modifier.height(4.dp))
                SkyButton(
                    label = if (loading) (if (en) "Opening the door…" else "正在推开门…") else (if (en) "Enter" else "进入"),
                    onClick = ::submit,
                    enabled = canSubmit,
                    loading = loading,
                )
            }

            Spacer(Modifier.height(14.dp))
            // Registration is handed to the caller through onRegister.
            SkyFootLink(if (en) "Not yet a traveler?" else "还没有旅者身份?", if (en) "Register →" else "立即注册 →", onRegister)

            // The forgot-password link opens an external page through the platform URI handler.
            Text(
                if (en) "Forgot password?" else "忘记密码?",
                Modifier.pressable { uri.openUri("https://portal.example/forgot") }.padding(vertical = 10.dp),
                color = Sky.ink2, fontSize = Sky.T.sm,
            )

            Spacer(Modifier.height(28.dp))
        }
    }
}
