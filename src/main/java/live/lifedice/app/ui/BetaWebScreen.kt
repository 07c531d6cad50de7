/*
 * Hosts the signed-in screen in an Android WebView inside Compose, with a dismissible banner above
 * it and an optional full-screen second browser for upgrade pages. BetaWebScreen owns the shared
 * state (the main WebView reference, the overlay URL and a reload flag) and hands callbacks to
 * BetaBrowser. BetaBrowser builds each WebView, writes the session and locale cookies before the
 * first load, and reports navigation events back through those callbacks. Pages reach native code
 * through a web message listener for image sharing, and native code calls page functions with
 * evaluateJavascript for back handling, entitlement refresh and share results. Sign-out clears the
 * session cookie before it calls Session.logout and the caller's callback.
 */
package live.lifedice.app.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.ClipData
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import java.io.File
import java.util.UUID
import kotlinx.coroutines.delay
import live.lifedice.app.BuildConfig
import live.lifedice.app.data.L
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.Sky
import org.json.JSONObject

/**
 * The onLogout and onNeedsChart lambdas are read through rememberUpdatedState, so callbacks held
 * by long-lived WebView clients always call the latest versions.
 */
@Composable
fun BetaWebScreen(session: Session, onLogout: () -> Unit, onNeedsChart: () -> Unit) {
    val context = LocalContext.current
    // Holds the main WebView as reported by BetaBrowser through onWebView. It is null before the
    // view is created and after it is released, so every use is null-safe.
    val web = remember { mutableStateOf<WebView?>(null) }
    // Non-null while the upgrade overlay is shown. The value is the URL the overlay browser loads,
    // and a non-null value also hides the banner.
    val upgradeUrl = remember { mutableStateOf<String?>(null) }
    val needsReload = remember { mutableStateOf(false) }
    val bannerDismissed = remember { mutableStateOf(false) }
    // Guards signOut against running twice, for example from both browsers or from repeated taps.
    // Nothing in this file resets it.
    val signingOut = remember { mutableStateOf(false) }
    val prefs = context.getSharedPreferences("lifedice", Context.MODE_PRIVATE)
    // Reading localeState during composition subscribes this screen to locale changes, which
    // restarts the LaunchedEffect keyed on locale below.
    val locale = Session.localeState.value
    val en = L.en
    val currentLogout = rememberUpdatedState(onLogout)
    val currentNeedsChart = rememberUpdatedState(onNeedsChart)

    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        web.value?.onResume()
        // needsReload is set when a checkout opens, so the next resume refreshes entitlements once
        // and clears any upgrade overlay.
        if (needsReload.value) {
            needsReload.value = false
            upgradeUrl.value = null
            refreshAccess(web)
        }
        // This runs on every resume, not only after a checkout. The typeof guard makes it a no-op
        // on pages that do not define LIVE.
        web.value?.evaluateJavascript("if (typeof LIVE !== 'undefined') LIVE.checkDay();", null)
    }

    LifecycleEventEffect(Lifecycle.Event.ON_PAUSE) {
        web.value?.onPause()
    }

    // Pushes the app locale to the site as a cookie and reloads the page.
    LaunchedEffect(locale) {
        // This also runs on first composition. If web.value is still null then, the cookie is
        // stored but nothing reloads.
        val cookies = CookieManager.getInstance()
        val cookie = "lc=$locale; Path=/; Secure; Max-Age=31536000"
        // The reload waits for the cookie write and flush, so the reloaded request carries the new
        // lc value.
        cookies.setCookie(BetaNavigation.ORIGIN, cookie) {
            cookies.flush()
            web.value?.reload()
        }
    }

    BackHandler {
        // When the upgrade overlay is showing, Back closes it and asks the main page to refresh
        // access.
        if (upgradeUrl.value != null) {
            upgradeUrl.value = null
            refreshAccess(web)
        } else {
            val view = web.value
            if (view == null) {
                context.activity()?.moveTaskToBack(true)
            } else {
                // Back is handled in this order: the page's own betaHandleBack hook, then WebView
                // history, then sending the task to the background instead of finishing the
                // activity. evaluateJavascript hands back the JSON-encoded result, so only a
                // literal "true" counts as handled, and "false" or "null" fall through.
                view.evaluateJavascript("typeof betaHandleBack === 'function' && betaHandleBack()") { handled ->
                    if (handled != "true") {
                        if (view.canGoBack()) view.goBack() else context.activity()?.moveTaskToBack(true)
                    }
                }
            }
        }
    }

    val banner = session.banner
    // The dismissal key prefers the banner id and falls back to its text. A banner with a new id,
    // or an id-less banner with new text, shows again after an earlier one was dismissed.
    val bannerId = banner?.id ?: banner?.text

    Box(Modifier.fillMaxSize().background(Sky.paper).systemBarsPadding().imePadding()) {
        // The banner shows only when no overlay is open, its text is non-empty, it was not
        // dismissed in this composition, and the stored key differs from this banner's key.
        val showBanner = upgradeUrl.value == null && banner != null && !banner.text.isNullOrEmpty() &&
            !bannerDismissed.value && prefs.getString("banner.dismissed", null) != bannerId
        Column(Modifier.fillMaxSize()) {
            AnimatedVisibility(
                visible = showBanner,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                enter = slideInVertically { -it } + fadeIn(),
                exit = slideOutVertically { -it } + fadeOut(),
            ) {
                if (banner != null) {
                    SkyBannerStrip(banner, {
                        // Storing the key makes the dismissal survive restarts. The in-memory flag
                        // hides the banner at once, because Compose does not observe
                        // SharedPreferences.
                        prefs.edit().putString("banner.dismissed", bannerId).apply()
                        bannerDismissed.value = true }, Modifier.clip(RoundedCornerShape(Sky.R.chip)))
                }
            }
            Box(Modifier.fillMaxWidth().weight(1f)) {
                // The main browser reports its WebView, opens the overlay through onUpgrade and
                // flags a reload when a checkout starts. It keeps purchase at its default of
                // false.
                BetaBrowser(BetaNavigation.START, session, { web.value = it },
                    { signOut(signingOut, session, currentLogout) }, { currentNeedsChart.value() }, { upgradeUrl.value = it }, {
                        needsReload.value = true })
            }
        }

        val overlayUrl = upgradeUrl.value
        // The overlay is drawn after the column in the same Box, so it covers the banner and the
        // main browser. The main WebView stays alive underneath.
        if (overlayUrl != null) {
            Column(Modifier.fillMaxSize().background(Sky.paper)) {
                // Closing the overlay here refreshes access on the main page right away instead of
                // waiting for the next resume.
                TextButton(onClick = {
                    upgradeUrl.value = null
                    refreshAccess(web)
                }, modifier = Modifier.fillMaxWidth()) {
                    Text(if (en) "Back to LifeDice" else "返回人生一掷", color = Sky.cinnabar)
                }
                Box(Modifier.weight(1f)) {
                    // The overlay browser passes empty callbacks for onWebView and onUpgrade. It
                    // never replaces the main view reference, and an upgrade link inside it cannot
                    // open another overlay.
                    BetaBrowser(overlayUrl, session, {}, { signOut(signingOut, session, currentLogout) },
                        { currentNeedsChart.value() }, {}, { needsReload.value = true }, true)
                }
            }
        }
    }
}

/**
 * Each call owns its own WebView, confirm dialog, load flags and share state. The purchase flag is
 * passed through to NavigationWebViewClient.
 */
@Composable
private fun BetaBrowser(url: String, session: Session, onWebView: (WebView?) -> Unit, onSignOut: () -> Unit,
                        onNeedsChart: () -> Unit, onUpgrade: (String) -> Unit,
                        onCheckout: () -> Unit, purchase: Boolean = false) {
    val context = LocalContext.current
    val web = remember { mutableStateOf<WebView?>(null) }
    val loaded = remember { mutableStateOf(false) }
    // loaded and failed are set by NavigationWebViewClient and by the timeout effect below.
    // progress is only a counter whose changes restart that effect.
    val failed = remember { mutableStateOf(false) }
    val progress = remember { mutableStateOf(0) }
    val dialog = remember { mutableStateOf<AlertDialog?>(null) }
    val currentSignOut = rememberUpdatedState(onSignOut)
    val currentNeedsChart = rememberUpdatedState(onNeedsChart)
    val currentUpgrade = rememberUpdatedState(onUpgrade)
    val currentCheckout = rememberUpdatedState(onCheckout)
    val currentWebView = rememberUpdatedState(onWebView)
    val shareBusy = remember { mutableStateOf(false) }
    val shareCompleted = remember { mutableStateOf(false) }
    val en = L.en
    // The random UUID gives each browser instance its own broadcast action, so two browsers on
    // screen never receive each other's share callbacks. remember keeps the action stable for the
    // composable's lifetime.
    val shareAction = remember { "${context.packageName}.SHARE_CARD_${UUID.randomUUID()}" }
    val shareLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A chooser closed without a completed share is reported as cancelled.
        if (shareBusy.value) {
            shareBusy.value = false
            // If the receiver has already marked the share completed, no result is sent from here.
            if (!shareCompleted.value) shareResult(web, ok = false, cancelled = true)
        }
    }
    DisposableEffect(shareAction) {
        val receiver = ShareReceiver(shareAction, shareBusy, shareCompleted, web)
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app, which matches the
        // package-scoped PendingIntent built in shareImage.
        ContextCompat.registerReceiver(context, receiver, IntentFilter(shareAction),
            ContextCompat.RECEIVER_NOT_EXPORTED)
        onDispose { context.unregisterReceiver(receiver) }
    }

    // This is a load watchdog. The effect restarts whenever progress, loaded or failed changes, so
    // each change starts a fresh 20 second wait. Example: a progress change at 5 s moves the
    // deadline to 25 s. It marks failure only if the page is still neither loaded nor failed when
    // the wait ends.
    LaunchedEffect(progress.value, loaded.value, failed.value) {
        if (!loaded.value && !failed.value) delay(20_000)
        if (!loaded.value && !failed.value) {
            failed.value = true
            web.value?.stopLoading()
        }
    }

    Box(Modifier.fillMaxSize().background(Sky.paper)) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                WebView(ctx).apply {
                    // The listener is added only where WEB_MESSAGE_LISTENER is supported.
                    // Elsewhere pages get no LifeDiceShare object, and the share bridge is absent.
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                        WebViewCompat.addWebMessageListener(
                            this, "LifeDiceShare", setOf(BetaNavigation.ORIGIN)) { view, message, origin, isMainFrame, _ ->
                            if (!isMainFrame || origin.toString() != BetaNavigation.ORIGIN ||
                                !BetaNavigation.isFirstParty(view.url)) return@addWebMessageListener
                            try {
                                val raw = (message.data ?: "")
                                // The raw length is checked before JSON parsing, so oversized
                                // payloads are rejected without building a JSONObject. Parse
                                // errors and any other exception in this block reply
                                // invalid_request.
                                if (raw.length > 11_190_000) {
                                    shareResult(web, ok = false, error = "invalid_image")
                                    return@addWebMessageListener
                                }
                                val request = JSONObject(raw)
                                // Any action other than shareImage is ignored with no reply.
                                if (request.optString("action") == "shareImage") {
                                    shareImage(context, shareAction, shareLauncher, shareBusy, web,
                                        shareCompleted, request)
                                }
                            } catch (_: Exception) {
                                shareResult(web, ok = false, error = "invalid_request")
                            }
                        }
                    }
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.mediaPlaybackRequiresUserGesture = false
                    // The version token is appended to the default string, so the WebView's own
                    // user agent is kept intact.
                    settings.userAgentString = "${settings.userAgentString} LifeDiceApp/${BuildConfig.VERSION_NAME}"
                    setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    overScrollMode = View.OVER_SCROLL_NEVER
                    webChromeClient = ConfirmChromeClient(ctx, dialog)
                    webViewClient = NavigationWebViewClient(purchase, ctx, currentSignOut, currentNeedsChart,
                        currentUpgrade, currentCheckout, loaded, failed, progress)
                    // web.value is set before the cookie writes. This lets the identity check in
                    // the innermost callback skip loadUrl if the view was released or replaced
                    // while the writes were pending.
                    web.value = this
                    currentWebView.value(this)
                    val cookies = CookieManager.getInstance()
                    cookies.setAcceptCookie(true)
                    cookies.setAcceptThirdPartyCookies(this, false)
                    // With no token, the session cookie is written already expired (Max-Age=0),
                    // which clears any leftover session. The session cookie, then the locale
                    // cookie, then the flush run in sequence, so the first load carries both.
                    val jar = if (session.authToken == null)
                        "lifedice_session=; Path=/; Secure; HttpOnly; Max-Age=0"
                    else "lifedice_session=${session.authToken}; Path=/; Secure; HttpOnly; Max-Age=2592000"
                    cookies.setCookie(BetaNavigation.ORIGIN, jar) {
                        val locale = "lc=${Session.localeState.value}; Path=/; Secure; Max-Age=31536000"
                        cookies.setCookie(BetaNavigation.ORIGIN, locale) {
                            cookies.flush()
                            if (web.value === this) loadUrl(url)
                        }
                    }
                }
            },
            onRelease = { view ->
                dialog.value?.dismiss()
                dialog.value = null
                web.value = null
                currentWebView.value(null)
                view.stopLoading()
                view.webChromeClient = null
                view.webViewClient = WebViewClient()
                view.destroy()
            }
        )
        // The failure panel is drawn over the WebView instead of removing it, so Retry reuses the
        // same view.
        if (failed.value) {
            Column(Modifier.fillMaxSize().background(Sky.paper).padding(28.dp),
                verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Text(if (en) "Unable to load this page. Check your connection." else "页面暂时没加载出来,请检查网络。", color = Sky.ink)
                // Retry loads the url this browser was created with, not whichever later page
                // failed.
                Button(onClick = {
                    failed.value = false
                    loaded.value = false
                    progress.value += 1 // restarts the load timeout
                    web.value?.loadUrl(url)
                }) { Text(if (en) "Retry" else "重试") }
                TextButton(onClick = { currentSignOut.value() }) { Text(if (en) "Sign out" else "退出登录", color = Sky.cinnabar) }
            }
        } else if (!loaded.value) SkyLoading(if (en) "Loading…" else "正在铺开…")
    }
}

/**
 * Targets only the WebView passed in, which is the main browser's view. It does nothing when that
 * view is null or the page lacks the function.
 */
private fun refreshAccess(web: MutableState<WebView?>) {
    // Asks the page to re-check the user's entitlements.
    web.value?.evaluateJavascript(
        "if (typeof betaRefreshEntitlements === 'function') void betaRefreshEntitlements(false);",
        null)
}

/**
 * The flag is set before the asynchronous cookie write, so a second call during the write returns
 * early.
 */
private fun signOut(signingOut: MutableState<Boolean>, session: Session, logout: State<() -> Unit>) {
    if (signingOut.value) return // already signing out
    signingOut.value = true
    val cookies = CookieManager.getInstance()
    cookies.setCookie(BetaNavigation.ORIGIN,
        "lifedice_session=; Path=/; Secure; HttpOnly; Max-Age=0") {
        cookies.flush()
        // Session.logout and the callback run only after the expired cookie is stored and flushed.
        session.logout(); logout.value() }
}

/**
 * Returns true when startActivity does not throw. On any exception, for example when no app
 * handles the URI, it shows a toast and returns false.
 */
internal fun openExternal(ctx: Context, u: Uri): Boolean = try {
    ctx.startActivity(Intent(Intent.ACTION_VIEW, u)); true
} catch (_: Exception) {
    Toast.makeText(ctx, if (L.en) "Unable to open browser. Please retry." else "浏览器没打开,请重试。", Toast.LENGTH_LONG).show()
    false
}

private fun shareResult(web: MutableState<WebView?>, ok: Boolean, error: String = "",
                        cancelled: Boolean = false) {
    // Results go only to a first-party page, so a page that navigated elsewhere gets nothing.
    if (!BetaNavigation.isFirstParty(web.value?.url)) return
    // JSONObject's string form is inlined as a JavaScript object literal. Example: ok=false,
    // cancelled=true gives {"ok":false,"error":"","cancelled":true}.
    val result = JSONObject().put("ok", ok).put("error", error).put("cancelled", cancelled)
    web.value?.evaluateJavascript(
        "window.betaNativeShareResult && window.betaNativeShareResult($result);", null)
}

/** shareResult for callers outside this file (the chooser's ShareReceiver). */
internal fun MutableState<WebView?>.betaBrowserShareResult(ok: Boolean) = shareResult(this, ok)

/**
 * Validates a PNG data URL from the page, writes it to the cache and opens the system chooser. Any
 * failure along the way replies share_failed.
 */
private fun shareImage(
    context: Context, shareAction: String, shareLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    shareBusy: MutableState<Boolean>, web: MutableState<WebView?>,
    shareCompleted: MutableState<Boolean>, request: JSONObject,
) {
    // Only one share runs at a time, and a second request while busy gets a busy reply.
    if (shareBusy.value) {
        shareResult(web, ok = false, error = "busy")
        return
    }
    try {
        val dataUrl = request.optString("dataUrl")
        // Each failed require throws IllegalArgumentException, which the catch below turns into
        // share_failed.
        require(dataUrl.startsWith("data:image/png;base64,") &&
            dataUrl.length <= 11_184_840) // room for about 8 MB of base64 image data
        val bytes = Base64.decode(dataUrl.substring("data:image/png;base64,".length), Base64.NO_WRAP)
        // The decoded image must be between 8 bytes and 8 MiB, and its first eight bytes must
        // equal the fixed table.
        require(bytes.size <= 8 * 1024 * 1024 && bytes.size >= 8 &&
            bytes.take(8) == listOf(0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a).map { it.toByte() })
        // inJustDecodeBounds reads the dimensions and MIME type without allocating pixels. Each
        // side must then be between 1 and 4096.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        require(bounds.outWidth in 1..4096 && bounds.outHeight in 1..4096 &&
            bounds.outMimeType == "image/png")

        val directory = File(context.cacheDir, "share")
        directory.mkdirs()
        // The file name is fixed, so each share overwrites the previous image. The chooser
        // receives a content URI from the packageName.fileprovider authority instead of a file
        // path.
        val file = File(directory, "lifedice-share.png")
        file.writeBytes(bytes)
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        // The title is capped at 100 characters and the text at 1000. The title serves as the
        // subject, the chooser title and the clip label.
        val title = request.optString("title", "LifeDice").take(100)
        val text = request.optString("text").take(1000)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, text)
            // ClipData together with the read-grant flag lets the chosen target read the content
            // URI.
            clipData = ClipData.newUri(context.contentResolver, title, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // Broadcast back to this app when a share target is chosen.
        val callback = PendingIntent.getBroadcast(
            context, 0, Intent(shareAction).setPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Both flags are set just before launch. The launcher callback and the receiver read them
        // after the chooser returns.
        shareCompleted.value = false
        shareBusy.value = true
        shareLauncher.launch(Intent.createChooser(send, title, callback.intentSender)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    } catch (_: Exception) {
        // Clears busy in case launch threw after busy was set, so a later share can still start.
        shareBusy.value = false
        shareResult(web, ok = false, error = "share_failed")
    }
}

/**
 * Walks the ContextWrapper chain down to an Activity, and returns null when the chain ends without
 * one.
 */
private fun Context.activity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.activity()
    else -> null
}
