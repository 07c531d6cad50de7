/*
 * Routes web view navigation. App commands and some first-party paths become app callbacks, other
 * first-party pages load in place, and web links to other sites open outside the app. Shared state
 * tracks whether the current main-frame load finished or failed, and a counter that rises on each
 * page start. Callbacks are read from State at call time, so the newest lambdas run.
 */
package live.lifedice.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import live.lifedice.app.data.Session

internal class NavigationWebViewClient(
    private val purchase: Boolean,
    private val ctx: Context,
    private val logout: State<() -> Unit>,
    private val needsChart: State<() -> Unit>,
    private val upgrade: State<(String) -> Unit>,
    private val checkout: State<() -> Unit>,
    private val loaded: MutableState<Boolean>,
    private val failed: MutableState<Boolean>,
    private val navigation: MutableState<Int>,
) : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, req: WebResourceRequest): Boolean {
            val target = req.url.toString()
            // Commands are checked before any other rule, and any action other than logout is
            // handled as a locale change.
            BetaNavigation.command(view.url, target, req.isForMainFrame)?.let { command ->
                when (command.action) {
                    "logout" -> logout.value()
                    else -> command.locale?.let { Session.setLocale(it) }
                }
                return true
            }
            // Custom-scheme links that are not valid commands are swallowed
            // here and never handed to the system.
            if (req.url.scheme == "lifedice-beta") return true
            // Subframe requests outside the custom scheme are left to the web view.
            if (!req.isForMainFrame) return false
            return if (BetaNavigation.isFirstParty(target)) {
                when (req.url.path) {
                    "/start" -> {
                        needsChart.value()
                        true
                    }
                    "/upgrade" -> {
                        // When purchase is set, /upgrade loads in the web view. Otherwise the
                        // upgrade callback receives the full URL and loading stops.
                        if (purchase) false else {
                            upgrade.value(target)
                            true
                        }
                    }
                    "/register", "/login" -> {
                        // Registration and login pages are never loaded; logout runs instead.
                        logout.value()
                        true
                    }
                    else -> false
                }
            } else {
                // Schemes other than http and https are blocked without any action. The checkout
                // callback fires only when openExternal returns true and the URL is a checkout
                // page.
                if (req.url.scheme in listOf("https", "http")) {
                    val opened = openExternal(ctx, req.url)
                    if (opened && BetaNavigation.isCheckout(target)) {
                        checkout.value()
                    }
                }
                true
            }
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            loaded.value = false
            failed.value = false
            // Each page start gets a new counter value, for example 3 becomes 4, so observers can
            // tell loads apart.
            navigation.value = navigation.value + 1
        }

        override fun onPageFinished(view: WebView, url: String?) {
            // A main-frame error reported earlier in the same load keeps loaded false and skips
            // the bridge flag.
            if (!failed.value) {
                loaded.value = true
                if (BetaNavigation.isFirstParty(url)) {
                    // Marks first-party pages as running inside the Android app.
                    view.evaluateJavascript("window.lifeDiceAndroidBridge = true;", null)
                }
            }
        }

        override fun onReceivedError(
            view: WebView,
            req: WebResourceRequest,
            err: WebResourceError,
        ) {
            if (req.isForMainFrame) failed.value = true
        }

        override fun onReceivedHttpError(
            view: WebView,
            req: WebResourceRequest,
            response: WebResourceResponse,
        ) {
            // Only main-frame statuses of 400 or more fail the page; errors on subresources are
            // ignored.
            if (req.isForMainFrame && response.statusCode >= 400) {
                failed.value = true
            }
        }
    }
