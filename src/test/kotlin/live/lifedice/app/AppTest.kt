package live.lifedice.app

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import live.lifedice.app.data.Session
import live.lifedice.app.stubs.StubServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith

/** Drives MainActivity against the stand-in server of stubs/, through the real screens. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    lateinit var server: StubServer
    private var scenario: ActivityScenario<MainActivity>? = null
    private val settings = File.createTempFile("stub-settings", ".json").apply { deleteOnExit() }
    val app: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun startServer() {
        settings.writeText("{}")
        server = StubServer(settings)
        System.setProperty("lifedice.api", server.start())
        app.getSharedPreferences("lifedice", Context.MODE_PRIVATE).edit().clear().commit()
        Session.localeState.value = "en"
    }

    @After fun stopServer() {
        scenario?.close()
        server.stop()
    }

    /** The stand-in's settings (config and latest.json) for this test. */
    fun settings(json: String) = settings.writeText(json)

    fun launch(sky: String? = null, token: String? = null) {
        scenario?.close()
        token?.let { app.getSharedPreferences("lifedice", Context.MODE_PRIVATE).edit().putString("token", it).commit() }
        val intent = Intent(app, MainActivity::class.java).apply { sky?.let { putExtra("sky", it) } }
        scenario = ActivityScenario.launch(intent)
    }

    /** The running activity's scenario (its views, its lifecycle). */
    val running: ActivityScenario<MainActivity> get() = checkNotNull(scenario)

    fun waitFor(text: String, substring: Boolean = false, timeout: Long = 10_000) =
        compose.waitUntil(timeout) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    fun click(text: String, substring: Boolean = false) {
        waitFor(text, substring)
        compose.onAllNodes(hasText(text, substring)).onFirst().performClick()
    }

    fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    /** Types into the SkyField labelled [label]. */
    fun type(label: String, value: String) {
        waitFor(label)
        compose.onAllNodes(hasSetTextAction() and hasAnySibling(hasText(label))).onFirst().performTextInput(value)
    }
}
