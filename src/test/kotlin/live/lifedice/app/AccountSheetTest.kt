/*
 * Tests the account sheet of a signed-in app, on a tall screen, through AppTest's helpers. Each
 * test reaches the sheet through openAccount, which writes server settings, launches a user with
 * or without a chart, applies grants and taps Account. Tests check what the sheet shows, then the
 * result on the server's user record, in TokenStore, on the clipboard, in Session's locale or in
 * Robolectric's permission shadow. tap scrolls before clicking, because the sheet's rows can sit
 * below the fold.
 */
package live.lifedice.app

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import live.lifedice.app.data.Analytics
import live.lifedice.app.data.Session
import live.lifedice.app.data.TokenStore
import live.lifedice.app.stubs.inviteCodeOf
import live.lifedice.app.ui.GuideHubHooks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The account sheet opened from the native shell, against the stand-in (a tall screen holds the QR sheet). */
@Config(qualifiers = "h1000dp")
class AccountSheetTest : AppTest() {
    /**
     * Settings are written before the launch so the app's first config load sees beta_web off.
     * Grants are applied after the launch but before Account is tapped, so the sheet's load sees
     * them.
     */
    private fun openAccount(chart: Boolean = true, grants: List<String> = emptyList()) =
        settings("""{"flags": {"beta_web": false}}""").let { launchSignedIn(chart = chart) }.also { u ->
            grants.forEach { server.grant(u.identifier, it) }
            click("Account")
        }

    /** Clicks [text] after scrolling it into the sheet's view. */
    private fun tap(text: String) {
        waitFor(text)
        // onFirst picks the first match when a text repeats. Unlike AppTest.click, a failing
        // performScrollTo here fails the test instead of being swallowed.
        compose.onAllNodes(hasText(text)).onFirst().performScrollTo().performClick()
    }

    @Test fun accountCardShowsProfileAndUnpaidBilling() {
        val u = openAccount()
        // The card heading joins the display name and the server's numeric user id.
        waitFor("Ada · #${u.id}")
        waitFor("1990-05-17 09:00", substring = true)
        // An unpaid user with no purchases shows "None" under owned scrolls.
        waitFor("Owned scrolls"); waitFor("None")
        tap("Upgrade")
        waitFor("Unlock your journey")
    }

    @Test fun inviteCodeCopiesAndOpensQrForAccount() {
        val u = openAccount()
        val code = inviteCodeOf(u)
        waitFor(code)
        tap("Copy")
        waitFor("Code copied")
        // The double-bang calls make the test fail outright if the clipboard holds nothing.
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(code, clip.getItemAt(0).text.toString())
        // Waits for the copy toast to leave before the share flow starts.
        compose.waitUntil(5_000) { gone("Code copied") }
        tap("📤 Share my invite link")
        click("Share the link instead")
        // Flushing pushes queued analytics to the server now. The target is compared with quotes
        // because its string form is the JSON encoding.
        Analytics.flush()
        compose.waitUntil(15_000) { server.events.any { it["target"].toString() == "\"link_account\"" } }
    }

    @Test fun redeemRefusalIsToastedAndBusyEnds() {
        openAccount()
        tap("🎟 Have an activation code?")
        // A code the server refuses, so the sheet must show the refusal.
        type("Activation code", "gift-2024")
        click("Activate")
        waitFor("Invalid or expired code")
        waitFor("Activate")
        // Both the busy label and any membership line must be absent: busy ended and nothing was
        // granted.
        assertTrue(gone("Redeeming…"))
        assertTrue(gone("Annual membership"))
    }

    @Test fun languageSwitchClearsCachesAndReloadsConfig() {
        // Seeding the cache first means an empty cache afterwards proves that the switch cleared
        // it.
        GuideHubHooks.cache = mapOf("hook" to "cached")
        openAccount()
        waitFor("Language")
        // Rewritten after the sheet is up, so only the config reload caused by the language switch
        // sees forceUpdate. The Chinese update prompt then proves both the reload and the new
        // locale.
        settings("""{"flags": {"beta_web": false}, "forceUpdate": true, "minVersion": "9.0.0"}""")
        tap("Language")
        waitFor("需要更新到新版本")
        assertEquals("zh", Session.localeState.value)
        assertTrue(GuideHubHooks.cache.isEmpty())
    }

    @Test fun notificationsAskThenShowDenied() {
        openAccount()
        tap("Turn on")
        // Runs on the activity's thread. It reads the last permission request from Robolectric's
        // shadow and answers it as denied.
        onActivity { a ->
            val req = shadowOf(a).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), req.requestedPermissions.toList())
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        waitFor("Off in Settings")
        assertTrue(gone("Turn on"))
    }

    @Test fun notificationsShowOnWhenGranted() {
        // Granted before launch so the sheet reads the permission as already on.
        shadowOf(app as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        openAccount()
        waitFor("On")
        assertTrue(gone("Turn on"))
    }

    @Test fun resetCharacterClearsChartAndLogsOut() {
        val u = openAccount()
        tap("Delete character")
        click("Delete & sign out")
        waitFor("Log in")
        // The chart is cleared on the server record, not just in the UI.
        assertNull(server.userByIdentifier(u.identifier)!!.birth)
        assertNull(TokenStore.read())
    }

    @Test fun deleteAccountLogsOutAndSignInFails() {
        openAccount()
        tap("Delete account")
        click("Delete forever")
        click("Log in")
        assertNull(server.userByIdentifier("ada@example.com"))
        type("Email / Phone", "ada@example.com")
        // The second text field on the login form is taken as the password field, so this depends
        // on field order.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("password1")
        click("Enter")
        waitFor("Wrong account or password")
    }

    @Test fun failedResetOrDeleteKeepsTheUserSignedIn() {
        openAccount()
        waitFor("Delete character")
        // Stopped only after the sheet has loaded, so only the two destructive calls fail.
        server.stop()
        val offline = "Can’t connect — check your network and try again"
        tap("Delete character")
        click("Delete & sign out")
        waitFor(offline)
        // Waits for the first offline toast to clear, so the next waitFor can only pass on a fresh
        // one.
        compose.waitUntil(5_000) { gone(offline) }
        tap("Delete account")
        click("Delete forever")
        waitFor(offline)
        assertNotNull(TokenStore.read())
    }

    @Test fun signOutReturnsToLanding() {
        openAccount()
        tap("Sign out")
        click("Yes, sign out")
        waitFor("Roll the Dice")
        assertNull(TokenStore.read())
    }

    @Test fun noChartHidesCharacterRowsAndFallsBack() {
        settings("""{"flags": {"beta_web": false}}""")
        val u = launchSignedIn()
        // Waits for Home to load with the chart before removing the chart on the server.
        waitFor("FIVE STATS")
        // The chart is gone (reset elsewhere) when the sheet loads; the card stays as it was.
        u.birth = null; u.characterName = null
        click("Account")
        waitFor("Ada · #${u.id}")
        waitFor("Unnamed")
        waitFor("My invite code")
        // Without a chart the delete-character row is not offered.
        assertTrue(gone("Delete character"))
    }

    @Test fun renameShowsOnTheSheetAndTheCard() {
        val u = openAccount()
        tap("Rename")
        // A blank name leaves Save disabled.
        field("Character name").performTextReplacement(" ")
        compose.onNode(hasText("Save")).assertIsNotEnabled()
        field("Character name").performTextReplacement("Nova")
        click("Save")
        // The sheet's name and the Benming card's under it.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Nova").fetchSemanticsNodes().size == 2 }
        // The new name is stored on the server as well as shown.
        assertEquals("Nova", server.userByIdentifier(u.identifier)!!.characterName)
    }

    @Test fun reviseBirthTimeRecastsTheCard() {
        val u = openAccount()
        tap("Revise birth time")
        click("Unknown hour"); click("Male"); click("Reveal my character")
        // 1995-01-01, hour 12, where Ada's 1990-05-17 card was another class.
        waitFor("Gentle Priest")
        assertEquals(1995, server.userByIdentifier(u.identifier)!!.birth!!.year)
    }

    @Test fun memberSeesMembershipAndOwnedScrolls() {
        // Each grant is applied by openAccount after launch, before the sheet opens.
        openAccount(grants = listOf("membership", "vol_love"))
        waitFor("Active")
        waitFor("The Love Scroll")
        assertTrue(gone("Unlock content"))
    }

    @Test fun legacyPassHidesOwnedScrolls() {
        openAccount(grants = listOf("guide_plus"))
        waitFor("Legacy full pass", substring = true)
        // With only the legacy pass, the owned-scrolls row is hidden entirely rather than shown
        // empty.
        assertTrue(gone("Owned scrolls"))
    }
}
