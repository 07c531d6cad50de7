/*
 * Drives the sign-up and sign-in flows end to end. Each test seeds users or settings through the
 * server object, launches the app, then clicks and types by visible label and waits for text.
 * Several tests also check what the server recorded afterwards, such as the stored birth or
 * display name, not only what the screen shows.
 */
package live.lifedice.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.performTextReplacement
import live.lifedice.app.stubs.Birth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The start: launch, landing, sign-up, sign-in, birthday and the forced logout. */
class StartTest : AppTest() {
    /**
     * Adds a user with password "password1". With withChart it also sets a fixed 1990-05-17 noon
     * female birth and a character name. It returns a new token for launch(token = ...).
     */
    private fun tokenFor(identifier: String, withChart: Boolean): String {
        val u = server.addUser(identifier, "password1", "Ann")
        if (withChart) { u.birth = Birth(1990, 5, 17, 12, 0, "female"); u.characterName = "Ann" }
        return server.newToken(u)
    }

    /** The name the stand-in suggested last. */
    private fun suggested(): String = server.state("lastSuggestedName") { mutableMapOf<String, String>() }["en"].orEmpty()

    @Test fun launchBootstrapsConfigAndStoredUser() {
        launch()
        waitFor("Roll the Dice")
        // Set between the two launches, so only the second one sees beta_web switched off.
        settings("""{"flags": {"beta_web": false}}""")
        launch(token = tokenFor("ann@example.com", withChart = true))
        // The config's kill-switch picked the native home, and the stored token kept the user in.
        waitFor("Account")
    }

    @Test fun landingLeadsToRegisterAndLoginAndSwitchesLanguage() {
        launch()
        // Switching to 中文 must relabel the landing button; EN switches back so that the English
        // labels below match.
        click("中文")
        waitFor("掷骰")
        click("EN")
        click("Log in")
        waitFor("The Traveler Returns")
        click("Register →")
        waitFor("New Traveler Registry")
    }

    @Test fun registerRefusesTakenIdentifierThenOffersSuggestedName() {
        tokenFor("taken@example.com", withChart = false)
        launch()
        click("Roll the Dice")
        type("Email / Phone", "taken@example.com")
        type("Traveler name", "Cy")
        type("Password", "password1")
        type("Confirm password", "password1")
        click("Register & enter")
        waitFor("This account may already exist", substring = true)
        field("Email / Phone").performTextReplacement("new@example.com")
        // A blank traveler name sends the registration through the name-suggestion step instead of
        // straight to the birthday.
        field("Traveler name").performTextReplacement("")
        click("Register & enter")
        waitFor("Want to name yourself?")
        // suggested() reads the server on every call, so each wait follows the newest suggestion.
        waitFor(suggested())
        val first = suggested()
        click("Shuffle")
        // Shuffle must make the server suggest a different name; waitUntil fails after 5 s if it
        // never changes.
        compose.waitUntil(5_000) { suggested() != first }
        val picked = suggested()
        waitFor(picked)
        click("Use this")
        waitFor("When Were You Born?")
        // The name the user chose is the one the server stored as the display name.
        assertEquals(picked, server.userByIdentifier("new@example.com")?.displayName)
    }

    @Test fun clipboardInviteFillsTheField() {
        // A link parameter, and a Chinese label with a full-width colon.
        mapOf("Join me: https://share.example/?invite=AbCd12" to "abcd12", "来找我,邀请码：Hn4Wq8" to "hn4wq8").forEach { (text, code) ->
            (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("invite", text))
            launch()
            click("Roll the Dice")
            waitFor("Invite code")
            // Android only lets an app read the clipboard while its window has focus, so the
            // detection message is awaited after focusWindow.
            focusWindow()
            waitFor("Invite code detected", substring = true)
            field("Invite code").assertTextContains(code)
        }
    }

    @Test fun loginChecksIdentifierThenPassword() {
        tokenFor("ann@example.com", withChart = true)
        launch()
        click("Log in")
        type("Email / Phone", "ann")
        type("Password", "nope")
        click("Enter")
        // Refused before any request: the local format message, not the server's.
        waitFor("That phone number doesn't look right", substring = true)
        field("Email / Phone").performTextReplacement("ann@example.com")
        click("Enter")
        // The identifier now has a valid format, so the wrong password is reported by the server.
        waitFor("Wrong account or password")
        field("Password").performTextReplacement("password1")
        click("Enter")
        // The loading screen is the sign that the login went through.
        waitFor("Loading…")
    }

    @Test fun birthdayCreatesTheChartWithPendingNameAndGoesHome() {
        launch()
        click("Roll the Dice")
        type("Email / Phone", "bo@example.com")
        type("Traveler name", "Bo")
        type("Password", "password1")
        type("Confirm password", "password1")
        click("Register & enter")
        // Only the hour span and Male are chosen. The expected Birth shows the date default of
        // 1995-01-01 and that the Wu span is stored as 12:00.
        click("Wu · 11:00–12:59")
        click("Male")
        click("Reveal my character")
        waitFor("Loading…")
        val u = server.userByIdentifier("bo@example.com")!!
        assertEquals(Birth(1995, 1, 1, 12, 0, "male"), u.birth)
        // The traveler name typed at sign-up becomes the character name.
        assertEquals("Bo", u.characterName)
    }

    @Test fun unauthorizedSignsOutAndClearsTheToken() {
        // The server does not know this token, so the app must fall back to the landing screen and
        // remove the token from the "lifedice" preferences.
        launch(token = "expired")
        waitFor("Roll the Dice")
        assertNull(app.getSharedPreferences("lifedice", Context.MODE_PRIVATE).getString("token", null))
    }
}
