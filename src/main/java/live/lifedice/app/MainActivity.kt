package live.lifedice.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import live.lifedice.app.data.AppCtx
import live.lifedice.app.data.L
import live.lifedice.app.data.Session
import live.lifedice.app.ui.BetaWebScreen
import live.lifedice.app.ui.BirthdayScreen
import live.lifedice.app.ui.ForceUpdateScreen
import live.lifedice.app.ui.LandingScreen
import live.lifedice.app.ui.LoginScreen
import live.lifedice.app.ui.PaywallSheet
import live.lifedice.app.ui.RegisterScreen
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.LifeDiceTheme
import live.lifedice.app.ui.theme.Sky

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Before any Session is made: TokenStore and the locale read through it.
        AppCtx.app = applicationContext
        val sky = intent.getStringExtra("sky")?.takeIf { it in DEBUG_SKY_SCREENS }
        setContent { LifeDiceTheme { if (sky != null) DebugSkyScreen(sky) else RootNav() } }
    }
}

/**
 * Root navigation.
 *
 * On a forced logout we fall back to `Route.Landing` so the user lands on the
 * intro screen.
 */
@Composable
private fun RootNav() {
    val session = remember { Session() }
    val route = remember {
        // The start route is a first guess from the session before bootstrap; it is re-evaluated
        // once bootstrap finishes.
        mutableStateOf(if (session.isLoggedIn) Route.Home else Route.Landing)
    }

    // Bootstrap the session, then pick the start route.
    LaunchedEffect(Unit) {
        // Runs once per composition of RootNav; the route below is only re-picked after bootstrap
        // returns.
        session.bootstrap()
        route.value = if (session.isLoggedIn) Route.Home else Route.Landing
    }

    // Forced logout: bounce to Landing.
    LaunchedEffect(session.forcedLogout) {
        if (session.forcedLogout) {
            // Clear the flag first so a later forced logout flips the key again and re-runs this
            // effect; the run caused by the reset to false does nothing.
            session.forcedLogout = false
            route.value = Route.Landing
        }
    }

    // ① Force update: a hard wall that locks the app
    if (session.mustUpdate) {
        ForceUpdateScreen(session.updateUrl)
        // Returning early draws neither the soft-update dialog nor any route while mustUpdate
        // holds.
        return
    }

    // ② Soft update: a dialog offering the download or dismissal
    session.softUpdate?.let { u ->
        val ctx = LocalContext.current
        // The dialog is drawn over the current route, not instead of it. Every button and
        // dismissal clears softUpdate, so it stays hidden until softUpdate is set again.
        AlertDialog(
            onDismissRequest = { session.softUpdate = null },
            containerColor = LD.paper,
            confirmButton = { TextButton(onClick = {
                session.softUpdate = null
                try {
                    // A null url becomes an empty Uri. If no activity can open it, the exception
                    // is dropped and the dialog stays closed.
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(u.url ?: "")))
                } catch (e: Exception) {
                }
            }) { Text(if (L.en) "Update" else "去更新") } },
            dismissButton = { TextButton(onClick = { session.softUpdate = null }) { Text(if (L.en) "Later" else "稍后") } },
            title = { Text(if (L.en) "New version v${u.versionName ?: ""} available" else "发现新版本 v${u.versionName ?: ""}", color = LD.ink) },
            text = { Text(if (L.en) "The new version is full of fixes and refinements.\nAfter you download and install, you'll be taken to your Stars." else "新版本已就绪，里面满是修复与精进。\n下载安装后，回到你的来处。") }
        )
    }

    when (route.value) {
        Route.Landing -> LandingScreen(
            onRoll = { route.value = Route.Register },
            onSkip = { route.value = Route.Register },
            onLogin = { route.value = Route.Login },
        )
        Route.Login -> LoginScreen(
            session = session,
            onSuccess = {
                // Logged-in users skip birthday.
                route.value = Route.Home
            },
            onRegister = { route.value = Route.Register },
            onBack = { route.value = Route.Landing },
        )
        Route.Register -> RegisterScreen(
            session = session,
            onSuccess = { route.value = Route.Birthday },
            onLogin = { route.value = Route.Login },
            onBack = { route.value = Route.Landing },
        )
        // onLogin returns to Landing, not to Login.
        Route.Birthday -> BirthdayScreen(
            session = session,
            onDone = { route.value = Route.Home },
            onLogin = { route.value = Route.Landing },
        )
        // onNeedsChart sends the user through Birthday again before Home.
        Route.Home -> BetaWebScreen(
            session = session,
            onLogout = { route.value = Route.Landing },
            onNeedsChart = { route.value = Route.Birthday },
        )
    }
}

/** Debug harness: every stage screen inflates directly (no route bounce). */
private val DEBUG_SKY_SCREENS = setOf("landing", "login", "register", "birthday", "paywall", "update")

@Composable
private fun DebugSkyScreen(name: String) {
    // This session is never shared with RootNav, so no screen here sees a logged-in state.
    val session = remember { Session() }   // fresh, logged-out session
    // Any name outside DEBUG_SKY_SCREENS renders nothing.
    when (name) {
        "landing" -> LandingScreen()
        "login" -> LoginScreen(session, {}, {}, {})
        "register" -> RegisterScreen(session, {}, {}, {})
        "birthday" -> BirthdayScreen(session, {}, {})
        "paywall" -> Box(Modifier.fillMaxSize().background(Sky.paper).systemBarsPadding(),
            contentAlignment = Alignment.TopStart) { PaywallSheet(session, "preview", {}) }
        "update" -> ForceUpdateScreen("https://app.example/download")
    }
}
