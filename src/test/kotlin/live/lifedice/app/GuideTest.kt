/*
 * Tests the Guide tab on a tall screen: the shelf of five scrolls and its hooks, opening volumes
 * with the seal-break shown only the first time, the unpaid preview and its paywall, full sections
 * once granted, purchase celebrations, and access following billing on reload. Before each test
 * the native shell flag is set and GuideHubHooks.cache and sealSeen are cleared, so cached hooks
 * and seen seals do not carry over between tests. Grants are changed on the server, and
 * returnToApp is then expected to bring the shelf up to date. openVolume holds Compose's clock so
 * the short seal overlay can be caught and seen to lift.
 */
package live.lifedice.app

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import live.lifedice.app.ui.GuideHubHooks
import live.lifedice.app.ui.sealSeen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "w400dp-h2400dp")
/** The Guide tab: the shelf of five scrolls, the volumes (sealed or open) and the purchase celebration. */
class GuideTest : AppTest() {
    /**
     * Used both to sign up and as the identifier for server.grant.
     */
    private val id = "guide@example.com"

    @Before fun nativeShell() {
        settings("""{"flags": {"beta_web": false}}""")
        GuideHubHooks.cache = emptyMap()
        sealSeen.clear()
    }

    private fun openGuide(vararg grants: String) {
        // Grants are applied after sign-up but before launch, so the first shelf load already sees
        // them.
        val token = signUpWithChart(id)
        grants.forEach { server.grant(id, it) }
        launch(token = token)
        click("Guide")
        waitFor("Five deep readings, for you.")
    }

    /**
     * Counts the nodes with exactly this text.
     */
    private fun count(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    private fun waitCount(text: String, n: Int) = compose.waitUntil(10_000) { count(text) == n }

    /** Opens a volume with the clock held: the seal-break shows (or not) and lifts after about a second. */
    private fun openVolume(name: String, sealBreaks: Boolean = true) {
        // With autoAdvance off, time moves only by advanceTimeBy, so the overlay is checked at 200
        // ms and must be gone at 1,700 ms. autoAdvance is turned back on at the end so later steps
        // run as usual.
        compose.mainClock.autoAdvance = false
        click(name)
        compose.mainClock.advanceTimeBy(200)
        // When sealBreaks is false the overlay is not awaited, but the check that it is gone still
        // runs.
        if (sealBreaks) waitFor("启 卷")
        compose.mainClock.advanceTimeBy(1_500)
        assertTrue(gone("启 卷"))
        compose.mainClock.autoAdvance = true
    }

    @Test fun shelfShowsFiveSealedScrollsWithHooksFromTheReports() {
        openGuide()
        listOf("Wheel of Fortune", "The Golden Hall", "The Love Scroll", "The Spring of Life", "The Prophecy").forEach { waitFor(it) }
        waitFor("This month: ", substring = true)
        waitFor("Your pattern: The ", substring = true)
        assertTrue(gone("The ebb and flow of your years — when to advance, when to hold."))
        waitFor("Who nourishes, clashes, and stays — where the heart rests.")
        waitFor("⚜ Unlock scrolls")
        // A user with no grants sees five lock marks and no "启" open marks.
        assertEquals(5, count("🔒"))
        assertEquals(0, count("启"))
    }

    @Test fun unpaidVolumeShowsTeaserAndVeilWhoseUnlockOpensItsPaywall() {
        openGuide()
        openVolume("The Love Scroll")
        waitFor("📜 MEMBER TEXT · PREVIEW")
        waitFor("READ FROM YOUR CHART")
        waitFor("IN THIS SCROLL · SEALED")
        waitFor("🔒 Computed for you: ", substring = true)
        click("Own this scroll · lifetime")
        waitFor("Unlock your journey")
        // Exactly one "For you" node shares a parent with the Love Scroll title, so the label sits
        // on that scroll alone.
        assertEquals(1, compose.onAllNodes(hasText("For you") and hasAnySibling(hasText("The Love Scroll"))).fetchSemanticsNodes().size)
    }

    @Test fun grantedVolumesShowTheirFullSectionsAndBreakTheSealOnlyOnce() {
        openGuide("guide_plus")
        openVolume("Wheel of Fortune")
        waitFor("TWELVE MONTHS")
        // Month 1, or month 2 in January; its expand arrow is the (m − 1)-th "⌄" node, so in
        // January the second arrow is clicked.
        val m = if (LocalDate.now().monthValue == 1) 2 else 1
        compose.onAllNodes(hasText("⌄"))[m - 1].performClick()
        waitFor("Month $m turns on your", substring = true)
        click("✕")
        // The seal is broken only once per volume, so reopening shows no overlay.
        openVolume("Wheel of Fortune", sealBreaks = false)
        click("✕")
        listOf("The Prophecy" to listOf("This decade", "YOUR PEAK DECADES"), "The Love Scroll" to listOf("YOUR PARTNER", "FATE YEARS"),
            "The Golden Hall" to listOf("WEALTH · CAREER CURVE"), "The Spring of Life" to listOf("BODY ENERGY POINTS")).forEach { (vol, sections) ->
            openVolume(vol)
            sections.forEach { waitFor(it) }
            assertTrue(gone("IN THIS SCROLL · SEALED"))
            click("✕")
        }
    }

    @Test fun purchaseCelebrationNamesTheNewVolumeAndGoOpensItWithAFreshSeal() {
        openGuide()
        waitFor("⚜ Unlock scrolls")
        openVolume("The Love Scroll")
        click("✕")
        // The grant is made while the app is away; on return a celebration names the new volume,
        // and its Open button must show the seal break afresh.
        server.grant(id, "vol_love")
        returnToApp()
        click("THE LOVE SCROLL · OPENED")
        compose.mainClock.autoAdvance = false
        click("Open The Love Scroll")
        compose.mainClock.advanceTimeBy(500)
        waitFor("启 卷")
        compose.mainClock.autoAdvance = true
        waitFor("YOUR PARTNER")
    }

    @Test fun accessFollowsBillingAndAFailedReloadSealsEverything() {
        openGuide("vol_love", "membership")
        waitFor("⚜ Unlock scrolls")
        // With vol_love and membership, two scrolls show as open and three stay locked.
        assertEquals(2, count("启"))
        assertEquals(3, count("🔒"))
        // With the server stopped, the reload fails, and all five scrolls must show locked with
        // the unlock button gone.
        server.stop()
        returnToApp()
        waitCount("🔒", 5)
        assertTrue(gone("⚜ Unlock scrolls"))
    }

    @Test fun membershipWithAVolumeCelebratesAllSealsAndGoStaysOnTheShelf() {
        openGuide()
        waitFor("⚜ Unlock scrolls")
        server.grant(id, "membership")
        server.grant(id, "vol_health")
        returnToApp()
        click("ALL FIVE SEALS · SET")
        click("To the shelf — all five open")
        waitFor("Five deep readings, for you.")
        // Membership together with a volume gives the all-seals celebration; its button goes back
        // to the shelf with no seal overlay, and two scrolls show as open.
        compose.mainClock.advanceTimeBy(1_000)
        assertTrue(gone("To the shelf — all five open"))
        assertTrue(gone("启 卷"))
        assertEquals(2, count("启"))
    }
}
