/*
 * Checks the two update gates that the server settings drive. One is a force-update screen that
 * hides the landing and opens the configured URL through an intent. The other is a soft-update
 * dialog that can open the URL or be put off. Direct calls to versionLessThan show that versions
 * compare part by part as numbers.
 */
package live.lifedice.app

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import live.lifedice.app.data.versionLessThan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The update gates: the force-update wall and the soft-update dialog. */
class UpdateTest : AppTest() {
    /**
     * Robolectric records started activities instead of running them; this takes the next recorded
     * one and returns its data URI.
     */
    private fun opened(): Uri? = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity?.data

    @Test fun forceUpdateIsAWallThatOpensTheUpdateUrl() {
        settings("""{"forceUpdate": true, "minVersion": "2.0.10", "updateUrl": "https://dl.example/lifedice.apk"}""")
        launch()
        waitFor("A new version is required")
        compose.waitForIdle()
        // Log in must stay hidden while the wall is up, both before and after Update now is
        // tapped.
        assertTrue(gone("Log in"))
        click("Update now")
        assertEquals(Uri.parse("https://dl.example/lifedice.apk"), opened())
        assertTrue(gone("Log in"))
    }

    @Test fun softUpdateDialogOpensUrlOrWaits() {
        settings("""{"latest": {"versionCode": 24, "versionName": "2.1.0", "url": "https://dl.example/2.1.0.apk"}}""")
        launch()
        click("Update")
        assertEquals(Uri.parse("https://dl.example/2.1.0.apk"), opened())
        compose.waitUntil { gone("New version v2.1.0 available") }
        launch()
        click("Later")
        compose.waitUntil { gone("New version v2.1.0 available") }
        waitFor("Log in")
    }

    @Test fun gatesStayShutBelowTheirThresholds() {
        assertTrue(versionLessThan("2.0.2", "2.0.10"))
        // A trailing ".0" does not make a version greater.
        assertFalse(versionLessThan("2.0.2", "2.0.2.0"))
        assertFalse(versionLessThan("2.0.10", "2.0.9"))
        // minVersion without forceUpdate, and a latest entry with an empty url, must raise neither
        // gate; the banner proves the settings were read.
        settings("""{"forceUpdate": false, "minVersion": "9.0.0", "banner": {"text": "Config read"}, "latest": {"versionCode": 30, "url": ""}}""")
        launch(token = server.newToken(server.addUser("ann@example.com", "password1", "Ann")))
        waitFor("Config read")
        assertTrue(gone("A new version is required"))
        assertTrue(gone("Later"))
    }
}
