package live.lifedice.app

import android.app.AlertDialog
import android.app.Application
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import live.lifedice.app.data.Session
import live.lifedice.app.data.TokenStore
import live.lifedice.app.ui.BetaNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/** The web home: its WebView, cookies, banner, Back, links, load failures and JS confirms. */
class WebHomeTest : AppTest() {
    private val shadowApp get() = shadowOf(ApplicationProvider.getApplicationContext<Application>())

    private fun signedIn(): String = server.newToken(server.addUser("ann@example.com", "password1", "Ann"))

    /**
     * Depth-first walk of the decor view that collects every WebView; the upgrade overlay adds a
     * second one.
     */
    private fun webViews(): List<WebView> {
        val out = mutableListOf<WebView>()
        fun walk(v: View) { if (v is WebView) out += v else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        onActivity { walk(it.window.decorView) }
        return out
    }

    /** The WebView that loaded [url] (the home's own by default). */
    private fun web(url: String = BetaNavigation.START): WebView {
        // Waits up to 10 s for a WebView whose last loaded URL matches, then returns the first
        // match.
        compose.waitUntil(10_000) { webViews().any { shadowOf(it).lastLoadedUrl == url } }
        return webViews().first { shadowOf(it).lastLoadedUrl == url }
    }

    /**
     * A minimal GET request for calling the client by hand: with a gesture and no redirect;
     * mainFrame false makes it look like a subframe request.
     */
    private fun req(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Returns the client's answer: true means the app handled or blocked the URL, and false lets
     * the WebView load it.
     */
    private fun WebView.open(url: String, mainFrame: Boolean = true): Boolean =
        shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, req(url, mainFrame))

    private fun cookies() = CookieManager.getInstance().getCookie(BetaNavigation.ORIGIN) ?: ""

    /**
     * The page is asked first through betaHandleBack, and its answer is fed to the JavaScript
     * callback by hand; "true" means the page handled Back itself.
     */
    private fun pressBack(answer: String) {
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        val w = web()
        assertTrue(shadowOf(w).lastEvaluatedJavascript.contains("betaHandleBack"))
        shadowOf(w).lastEvaluatedJavascriptCallback.onReceiveValue(answer)
    }

    @Test fun startLoadsWithCookiesAndLocaleCommandReloads() {
        val token = signedIn()
        launch(token = token)
        val w = web()
        // Both the session token and the language are set as cookies on the origin.
        assertTrue(cookies().contains("lifedice_session=$token") && cookies().contains("lc=en"))
        val reloads = shadowOf(w).reloadInvocations
        assertTrue(w.open("lifedice-beta://locale?value=zh"))
        compose.waitForIdle()
        assertEquals("zh", Session.localeState.value)
        assertTrue(cookies().contains("lc=zh"))
        // A locale command must trigger exactly one reload.
        assertEquals(reloads + 1, shadowOf(w).reloadInvocations)
    }

    @Test fun bannerStaysDismissedForItsId() {
        settings("""{"banner": {"id": "b1", "text": "Maintenance tonight"}}""")
        val token = signedIn()
        launch(token = token)
        waitFor("Maintenance tonight")
        // The close control is found as a clickable sibling of the banner text.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("Maintenance tonight"))).onFirst().performClick()
        compose.waitUntil { gone("Maintenance tonight") }
        // The same id b1 after a relaunch keeps the banner hidden; tapping Later closes the update
        // dialog first so the screen can be checked.
        settings("""{"banner": {"id": "b1", "text": "Maintenance tonight"}, "latest": {"versionCode": 24, "url": "https://dl.example/a.apk"}}""")
        launch(token = token)
        click("Later")
        assertTrue(gone("Maintenance tonight"))
        // A new id with the same text shows the banner again, so the dismissal is kept per id, not
        // per text.
        settings("""{"banner": {"id": "b2", "text": "Maintenance tonight"}}""")
        launch(token = token)
        waitFor("Maintenance tonight")
    }

    /**
     * Back follows this order: a page answer of true stops there; otherwise the WebView goes back
     * if it has history; otherwise the task moves to the back instead of finishing.
     */
    @Test fun backAsksPageThenHistoryThenMovesTaskBack() {
        launchSignedIn()
        val w = web()
        pressBack("true")
        assertEquals(0, shadowOf(w).goBackInvocations)
        shadowOf(w).setCanGoBack(true)
        pressBack("false")
        assertEquals(1, shadowOf(w).goBackInvocations)
        shadowOf(w).setCanGoBack(false)
        onActivity { assertFalse(shadowOf(it).isTaskMovedToBack) }
        pressBack("false")
        onActivity { assertTrue(shadowOf(it).isTaskMovedToBack) }
    }

    @Test fun upgradeOpensOverlayAndCheckoutRefreshesOnResume() {
        launchSignedIn()
        val upgrade = "${BetaNavigation.ORIGIN}/upgrade?sku=membership"
        assertTrue(web().open(upgrade))
        waitFor("Back to LifeDice")
        val overlay = web(upgrade)
        // Inside the overlay, the upgrade URL loads in place.
        assertFalse(overlay.open(upgrade))
        val stripe = "https://checkout.stripe.com/c/pay/cs_test_1"
        // Checkout links are handled by starting an outside activity with the link.
        assertTrue(overlay.open(stripe))
        assertEquals(Uri.parse(stripe), shadowApp.nextStartedActivity.data)
        // Returning to the app closes the overlay.
        returnToApp()
        compose.waitUntil { gone("Back to LifeDice") }
        assertTrue(web().open(upgrade))
        click("Back to LifeDice")
        compose.waitUntil { gone("Back to LifeDice") }
        // Closing the overlay with Back to LifeDice makes the home ask the page to refresh
        // entitlements.
        assertTrue(shadowOf(web()).lastEvaluatedJavascript.contains("betaRefreshEntitlements"))
    }

    @Test fun startLinkOpensBirthday() {
        // The update dialog shows once start-up is done, so its route choice can no longer override the link.
        settings("""{"latest": {"versionCode": 24, "url": "https://dl.example/2.1.0.apk"}}""")
        launchSignedIn()
        click("Later")
        assertTrue(web().open("${BetaNavigation.ORIGIN}/start"))
        waitFor("When Were You Born?")
    }

    @Test fun linksAndCommandsTrustOnlyTheOwnOriginsMainFrame() {
        launchSignedIn()
        val w = web()
        shadowOf(w).webViewClient.onPageFinished(w, BetaNavigation.START)
        // A look-alike host is not the origin, so its link is handed to another app.
        val lookalike = "https://portal.example.evil.example/start"
        assertTrue(w.open(lookalike))
        assertEquals(Uri.parse(lookalike), shadowApp.nextStartedActivity.data)
        // Both locale commands are consumed, yet the locale is still en after them, as checked
        // below.
        assertTrue(w.open("lifedice-beta://locale?value=fr"))
        assertTrue(w.open("lifedice-beta://locale?value=zh", mainFrame = false))
        // A subframe's ordinary https URL is left for the WebView to load.
        assertFalse(w.open("https://ads.example/frame", mainFrame = false))
        // An HTTP error in a subframe must not bring up the Retry screen, as checked below.
        shadowOf(w).webViewClient.onReceivedHttpError(w, req("https://ads.example/frame", mainFrame = false),
            WebResourceResponse("text/html", "utf-8", 500, "Server Error", emptyMap(), null))
        // Once the page is on another site, logout is consumed but has no effect: no landing
        // screen and no error screen.
        w.loadUrl("https://elsewhere.example/")
        assertTrue(w.open("lifedice-beta://logout"))
        compose.waitForIdle()
        assertEquals("en", Session.localeState.value)
        assertTrue(gone("Retry") && gone("Log in") && gone("When Were You Born?"))
        w.loadUrl(BetaNavigation.START)
        // Back on the origin, its /login link leads to the native login.
        assertTrue(w.open("${BetaNavigation.ORIGIN}/login"))
        waitFor("Log in")
    }

    @Test fun logoutCommandExpiresCookieAndReturnsToLanding() {
        val token = signedIn()
        launch(token = token)
        assertTrue(web().open("lifedice-beta://logout"))
        waitFor("Log in")
        // Logout both expires the session cookie and clears the stored token.
        assertFalse(cookies().contains(token))
        assertNull(TokenStore.read())
    }

    @Test fun failedLoadOffersRetryAndSignOut() {
        launchSignedIn()
        val w = web()
        val client = shadowOf(w).webViewClient
        // Starting the page before the error marks it as a failed main-frame load of the home.
        client.onPageStarted(w, BetaNavigation.START, null)
        client.onReceivedError(w, req(BetaNavigation.START), object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        })
        click("Retry")
        compose.waitUntil { gone("Retry") }
        // Retry hides the error; after the Compose clock moves 20.5 s, a screen offering Sign out
        // must be showing.
        compose.mainClock.advanceTimeBy(20_500)
        click("Sign out")
        waitFor("Log in")
    }

    @Test fun firstPartyConfirmAnswersOnceAndThirdPartyIsCancelled() {
        launchSignedIn()
        val w = web()
        val confirmed = mutableListOf<Boolean>()
        val chrome = shadowOf(w).webChromeClient
        // The JsResult receiver records the result when confirm or cancel completes it.
        val foreign = JsResult { confirmed += it.result }
        // A confirm from another site is handled by cancelling it, with no dialog shown.
        assertTrue(chrome.onJsConfirm(w, "https://evil.example/x", "Pay?", foreign))
        assertTrue(shadowOf(foreign).wasCancelled())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        val own = JsResult { confirmed += it.result }
        assertTrue(chrome.onJsConfirm(w, BetaNavigation.START, "Delete this note?", own))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        // Idling the looper lets the dialog dismiss; confirmed must then hold exactly one true, so
        // the answer was given only once.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertEquals(listOf(true), confirmed)
        assertFalse(shadowOf(own).wasCancelled())
    }
}
