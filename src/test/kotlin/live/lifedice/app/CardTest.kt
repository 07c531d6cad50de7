/*
 * Drives the native tab shell through the UI and checks the Benming card: tab teasers and language
 * switching, a card made right after sign-up, season chips, the domain deck, the share link and
 * the no-chart route. Most tests start from launchWithChart, which writes the flags config, adds a
 * user with a fixed birth to the test server and launches with that user's token, so the app opens
 * signed in on the card. The expected class, stats and notes are what the server derives for that
 * birth, not values computed here.
 */
package live.lifedice.app

import androidx.test.espresso.Espresso
import kotlinx.serialization.json.jsonPrimitive
import live.lifedice.app.data.Analytics
import live.lifedice.app.data.Session
import live.lifedice.app.stubs.Birth
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The native tab shell and the Benming (character card) tab. */
class CardTest : AppTest() {
    /**
     * Default flags for every test here; shareLinkHiddenWhenShareCardIsOff passes its own string
     * that keeps this flag and adds share_card false.
     */
    private val native = """{"flags": {"beta_web": false}}"""

    /** A user whose chart is stored on the stand-in, launched into the native shell. */
    private fun launchWithChart(birth: Birth? = Birth(1990, 2, 20, 20, 0, "female"), config: String = native) {
        // Flags are written first and launch comes last, after the user exists on the server with
        // its token.
        settings(config)
        val u = server.addUser("card@example.com", "secret123", "Mira")
        u.birth = birth
        // The character name is set only when a birth is given, so birth = null leaves the user
        // with neither, which is the no-chart case.
        u.characterName = birth?.let { "Mira" }
        // A token from newToken makes launch start signed in, skipping the login screens.
        launch(token = server.newToken(u))
    }

    /**
     * Each tab title is clicked in map order (mapOf keeps insertion order), and its teaser must
     * appear before the next click.
     */
    @Test fun tabsShowTitleAndTeaserAndFollowTheLanguage() {
        launchWithChart()
        waitFor("Character")
        mapOf("Dungeon" to "Daily dungeon · today's script in your chart", "Cast" to "One cast · advance or hold, right now",
            "Bonds" to "You and that person · what bond is it", "Guide" to "Five scrolls · a deep read of you").forEach { (title, teaser) ->
            click(title); waitFor(teaser)
        }
        // runOnIdle runs the locale change on the UI thread once Compose is idle. Titles and
        // teasers must then show in Chinese, and the English Dungeon title must be gone, all
        // without relaunching.
        compose.runOnIdle { Session.setLocale("zh") }
        waitFor("五卷旅者指南 · 深读你自己")
        listOf("本命", "副本", "一掷", "羁绊").forEach { waitFor(it) }
        assertTrue(gone("Dungeon"))
    }

    @Test fun languageSwitchInTheAccountSheetKeepsTheCard() {
        launchWithChart()
        // The English stats heading is seen first, so the Chinese heading after the sheet closes
        // shows the same card re-rendered in the new language.
        waitFor("FIVE STATS")
        // After Language is picked, the sheet's own title is expected in Chinese; pressBack then
        // closes the sheet.
        click("Account"); click("Language")
        waitFor("账户")
        Espresso.pressBack()
        waitFor("五维")
    }

    @Test fun cardAfterSignUpShowsClassStatsAndBiography() {
        settings(native)
        // Without a token the app starts signed out, so the test goes Log in → Register → birthday
        // form.
        launch()
        click("Log in"); click("Register →")
        type("Email / Phone", "new@example.com"); type("Traveler name", "Mira")
        type("Password", "secret123"); type("Confirm password", "secret123")
        click("Register & enter")
        click("Unknown hour"); click("Male"); click("Reveal my character")
        // 1995-01-01, hour 12: a Gentle Priest whose largest season delta is career -5.
        waitFor("Gentle Priest")
        waitFor("Career -5 · Hold your pace")
        waitFor("Power · Insight of Wood")
        waitFor("FIVE STATS"); waitFor("35")
        // substring = true, because the birth date is only part of a longer line of text.
        waitFor("1995年1月1日12时", substring = true)
        // The biography sentence is hidden until "Read in full ⌄" is clicked.
        assertTrue(gone("情感底分 50,本季 -3。"))
        click("Read in full ⌄")
        waitFor("情感底分 50,本季 -3。")
    }

    @Test fun seasonChipsOpenOneAtATimeAndPreviewTheNextCycle() {
        launchWithChart()
        // Season deltas career +1, wealth +3, love +5, health +7, wisdom -8.
        click("健康顺风"); waitFor("本运内健康 +7。")
        click("智慧逆流"); waitFor("本运内智慧 -8。")
        assertTrue(gone("本运内健康 +7。"))
        // Clicking the open chip again closes it; waitUntil polls until the note is gone, and the
        // next-cycle preview must show.
        click("智慧逆流")
        compose.waitUntil { gone("本运内智慧 -8。") }
        waitFor("Next cycle")
        // Expand all opens every chip at once, unlike single clicks; Collapse all then closes them
        // all.
        click("Expand all ⌄")
        waitFor("本运内健康 +7。"); waitFor("本运内情感 +5。"); waitFor("本运内智慧 -8。")
        click("Collapse all ⌃")
        compose.waitUntil { gone("本运内情感 +5。") }
    }

    @Test fun domainDeckShowsPickedCardAndNotes() {
        launchWithChart()
        // Career (87, +1) leads: its signature card plus two skill chips.
        waitFor("★ SIGNATURE CARD")
        assertTrue(gone("20日所生,事业之事沉稳而成。"))
        // The card toggles its note: the first click shows it, the second hides it, and the third
        // reopens it before the domain switch.
        click("Steady career")
        waitFor("20日所生,事业之事沉稳而成。")
        click("Steady career")
        compose.waitUntil { gone("20日所生,事业之事沉稳而成。") }
        click("Steady career")
        // Wealth 43 has no cards; love 50 has one.
        click("财运")
        waitFor("No standout cards in this area · base 43", substring = true)
        assertTrue(gone("20日所生,事业之事沉稳而成。"))
        click("情感")
        waitFor("Note: few strong cards here", substring = true)
        click("事业")
        waitFor("Steady career")
        assertTrue(gone("20日所生,事业之事沉稳而成。"))
    }

    @Config(qualifiers = "h1000dp")
    @Test fun shareLinkOpensInviteSheetFromTheCard() {
        launchWithChart()
        click("Share my character card →")
        waitFor("Share your invitation")
        click("Share the link instead")
        // Queued events are flushed, then server.events is polled for up to 10 s for one whose
        // target is link_card.
        Analytics.flush()
        compose.waitUntil(10_000) { server.events.any { it["target"]?.jsonPrimitive?.content == "link_card" } }
    }

    @Test fun shareLinkHiddenWhenShareCardIsOff() {
        launchWithChart(config = """{"flags": {"beta_web": false, "share_card": false}}""")
        // Waiting for the deck heading first makes sure the card has rendered, so the missing
        // share link is not just a screen that has not loaded yet.
        waitFor("YOUR DECK")
        assertTrue(gone("Share my character card →"))
    }

    @Test fun noChartSendsTheUserToBirthday() {
        launchWithChart(birth = null)
        waitFor("When Were You Born?")
    }
}
