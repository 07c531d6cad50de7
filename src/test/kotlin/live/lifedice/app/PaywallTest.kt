/*
 * Tests the paywall debug screen opened through the sky launch argument: prices and the store
 * link, owned volumes, code redemption, every screen of the debug harness, and analytics events
 * reaching the server. signedIn adds a fresh user and returns its token, and tracked filters
 * server.events by their action field, so assertions read what the server received. Event checks
 * poll for up to 10 s, since the events arrive asynchronously.
 */
package live.lifedice.app

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import kotlinx.serialization.json.jsonPrimitive
import live.lifedice.app.data.Analytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The paywall debug screen, the debug harness and analytics. */
class PaywallTest : AppTest() {
    private fun signedIn(): String = server.newToken(server.addUser("ann@example.com", "password1", "Ann"))

    private fun tracked(action: String) = server.events.filter { it["action"]?.jsonPrimitive?.content == action }

    @Test fun paywallShowsUnpaidShelfAndBuysOnTheStore() {
        launch(sky = "paywall", token = signedIn())
        waitFor("Get everything · $49.99")
        listOf("The Love Scroll", "The Golden Hall", "The Prophecy", "The Spring of Life", "Join · $19.99 / year").forEach { waitFor(it) }
        assertTrue(gone("Owned"))
        // The single-volume price opens the store URL carrying its sku and the android_preview
        // source; the URL is read from the next started activity's data.
        click("$4.99")
        val opened = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity.data
        assertEquals(Uri.parse("https://store.example/upgrade?sku=vol_health&from=android_preview"), opened)
    }

    @Test fun ownedVolumeReplacesItsBuyButton() {
        val token = signedIn()
        server.grant("ann@example.com", "vol_love")
        launch(sky = "paywall", token = token)
        waitFor("Owned")
        // One owned volume counts as 1 of 4, and the bundle offer is no longer shown.
        waitFor("You own 1/4 scrolls", substring = true)
        assertTrue(gone("Get everything · $49.99"))
    }

    @Test fun redeemCodeShowsTheRefusal() {
        launch(sky = "paywall", token = signedIn())
        type("Activation code", "lucky-7")
        click("Redeem a code")
        // The code is refused and the refusal is shown on the screen.
        waitFor("Invalid or expired code")
    }

    @Test fun debugHarnessOpensEachScreen() {
        // Each sky value launches one screen, and that screen's text must appear.
        mapOf("landing" to "Log in", "login" to "The Traveler Returns", "register" to "New Traveler Registry",
            "birthday" to "When Were You Born?", "paywall" to "Unlock your journey", "update" to "A new version is required")
            .forEach { (sky, text) -> launch(sky = sky); waitFor(text) }
    }

    @Test fun trackedEventsReachTheServer() {
        launch(sky = "paywall", token = signedIn())
        click("Get everything · $49.99")
        Analytics.flush()
        compose.waitUntil(10_000) { tracked("v2_upgrade_cta").isNotEmpty() }
        // The paywall view event must carry "/preview" as its path.
        assertEquals("/preview", tracked("v2_paywall_view").first()["path"]?.jsonPrimitive?.content)
        // The twenty events are not flushed by hand; the test waits until all of them reach the
        // server.
        repeat(20) { Analytics.track("v2_batch", "b$it") }
        compose.waitUntil(10_000) { tracked("v2_batch").size == 20 }
    }
}
