/*
 * Tests the Cast tab against the test server: the two-step cast with its confirmation, the dice,
 * palace path and domain reading it shows, reopening on today's cast, the trial paywall, sharing,
 * locked domains and a refused cast. Each test signs up a user with a chart, then either drives
 * the UI or calls /api/cast through Net: today() reads the stored cast and readings back, and
 * castNow posts one in dice mode to set up server state before the tab opens. Expected dice and
 * palaces are rebuilt from that response and the Asia/Shanghai date.
 */
package live.lifedice.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import live.lifedice.app.data.CastResponse
import live.lifedice.app.data.InviteResponse
import live.lifedice.app.data.Net
import live.lifedice.app.stubs.CAST_TRIALS
import live.lifedice.app.ui.todayCN
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CastTest : AppTest() {
    /**
     * Indexed 0 to 5; each index in the cast's path is looked up here to build the expected walk
     * text.
     */
    private val palaces = listOf("大安", "留连", "速喜", "赤口", "小吉", "空亡")

    private fun openCast(token: String) {
        settings("""{"flags": {"beta_web": false}}""")
        launch(token = token)
        click("Cast")
    }

    /** Clicks a node of the cast view's scrolling column, scrolled into view first. */
    private fun tap(text: String) {
        waitFor(text)
        compose.onAllNodes(hasText(text)).onFirst().performScrollTo().performClick()
    }

    /**
     * GET with the user's token; its cast stays null until a cast is made.
     */
    private fun today(token: String): CastResponse =
        runBlocking { Net.request("/api/cast", "GET", null, token) }

    /**
     * POSTs a dice cast for one domain directly, skipping the UI; the raw response is not checked.
     */
    private fun castNow(token: String, domain: String) =
        runBlocking { Net.requestRaw("/api/cast", "POST", mapOf("domain" to domain, "mode" to "dice"), token) }

    @Test fun castShowsTheWalkAndTheChosenDomainsReading() {
        val token = signUpWithChart()
        openCast(token)
        tap("Love")
        tap("By the hour")
        tap("Cast the dice")
        // Backing out of the confirmation must send nothing, so the stored cast is still null
        // afterwards.
        click("Not yet")
        compose.waitForIdle()
        assertNull(today(token).cast)
        tap("Cast the dice")
        click("I've held it in mind · cast")
        // The long timeout covers the cast request and its result animation, after which the share
        // button shows.
        waitFor("Share today's cast", timeout = 30_000)
        val c = today(token).cast!!
        val now = LocalDate.now(ZoneId.of("Asia/Shanghai"))
        // d1 and d2 follow the Shanghai date, each in 1..6: (month − 1) % 6 + 1 and (day − 1) % 6
        // + 1. For example, on 20 November d1 = 10 % 6 + 1 = 5 and d2 = 19 % 6 + 1 = 2.
        assertEquals(listOf("love", (now.monthValue - 1) % 6 + 1, (now.dayOfMonth - 1) % 6 + 1), listOf(c.domain, c.d1, c.d2))
        waitFor("Dice ${c.d1} · ${c.d2} · ${c.d3}  ·  Heaven ${c.tian} · Earth ${c.di} · Person ${c.ren}")
        // The heaven, earth and person paths are joined in that order, and each index is mapped to
        // its palace name with arrows between.
        waitFor((c.path!!.tian!! + c.path!!.di!! + c.path!!.ren!!).joinToString(" → ") { palaces[it] })
        waitFor("♥ 情感")
    }

    @Test fun todaysCastOpensOnIt() {
        val token = signUpWithChart()
        castNow(token, "wealth")
        openCast(token)
        // After one wealth cast there is exactly one reading; the tab must open on its poem, and
        // the cast button must be gone.
        waitFor(today(token).readings!!.single().poem!!)
        waitFor("◆ 财运")
        assertTrue(gone("Cast the dice"))
    }

    @Test fun pastTheTrialTheLimitOpensThePaywall() {
        val token = signUpWithChart()
        // Adds the user's id to the CAST_TRIALS set, which is created empty if missing, so the
        // server treats the free cast as used; confirming then opens the paywall and stores no
        // cast.
        server.state(CAST_TRIALS) { mutableSetOf<Int>() } += server.userByIdentifier("hero@example.com")!!.id
        openCast(token)
        tap("Cast the dice")
        click("I've held it in mind · cast")
        waitFor("UNLOCK")
        waitFor("Your free cast is used — unlock to cast every day")
        assertNull(today(token).cast)
    }

    @Test fun shareSendsPoemDateCastAndInviteLink() {
        val token = signUpWithChart()
        castNow(token, "career")
        openCast(token)
        tap("Share today's cast")
        var sent: Intent? = null
        // Polls up to 10 s for the next started activity, which is a chooser whose EXTRA_INTENT
        // carries the shared text.
        compose.waitUntil(10_000) { sent = shadowOf(app as Application).nextStartedActivity; sent != null }
        @Suppress("DEPRECATION")
        val text = sent!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        val res = today(token)
        val code = runBlocking { Net.request<InviteResponse>("/api/invite", "GET", null, token) }.code
        val c = res.cast!!
        // The text must hold the poem, today's date from todayCN, the heaven/earth/person triple
        // and the invite link built from the code that /api/invite returns.
        listOf(res.readings!!.single().poem!!, todayCN(), "${c.tian}/${c.di}/${c.ren}", "https://share.example/?invite=$code")
            .forEach { assertTrue(it, text.contains(it)) }
    }

    @Test fun noChartSendsToBirthday() {
        openCast(signUpWithChart())
        waitFor("By the hour")
        // The chart is gone (reset elsewhere) when the tab next loads.
        server.userByIdentifier("hero@example.com")!!.birth = null
        click("Bonds")
        click("Cast")
        waitFor("When Were You Born?")
    }

    @Test fun unpaidOtherDomainsAreLockedBehindThePaywall() {
        val token = signUpWithChart()
        castNow(token, "career")
        openCast(token)
        waitFor("⚔ 事业")
        // Only career was cast, so the love reading is locked and its unlock button opens the
        // paywall.
        tap("Love")
        tap("🔒 Unlock this domain's reading")
        waitFor("UNLOCK")
    }

    @Test fun aRefusedCastShowsTheMessageAndNoPaywall() {
        val token = signUpWithChart()
        openCast(token)
        waitFor("Cast the dice")
        // The cast is made behind the UI's back after the tab loaded, so the button is still
        // offered; the server refuses it, and the message must show with no paywall.
        castNow(token, "health")
        tap("Cast the dice")
        click("I've held it in mind · cast")
        waitFor("Today's cast is already made")
        assertTrue(gone("UNLOCK"))
    }
}
