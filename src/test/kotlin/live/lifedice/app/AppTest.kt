package live.lifedice.app

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.os.Looper
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import live.lifedice.app.data.Session
import live.lifedice.app.stubs.Birth
import live.lifedice.app.stubs.StubServer
import live.lifedice.app.stubs.StubUser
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
        // Requests still in flight answer, and their callers resume on the main thread within this
        // test: a frame left pending for the next test's clock never comes and stalls it.
        synchronized(server) {}
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        server.stop()
    }

    /** The stand-in's settings (config and latest.json) for this test. */
    fun settings(json: String) = settings.writeText(json)

    fun launch(sky: String? = null, token: String? = null) {
        token?.let { app.getSharedPreferences("lifedice", Context.MODE_PRIVATE).edit().putString("token", it).commit() }
        val intent = Intent(app, MainActivity::class.java).apply { sky?.let { putExtra("sky", it) } }
        scenario?.close()
        scenario = ActivityScenario.launch(intent)
    }

    /** The activity, on its own thread. */
    fun onActivity(block: (MainActivity) -> Unit) { scenario!!.onActivity(block) }

    /** A stored user (with a chart unless [chart] is false), signed in: MainActivity opens on Home. */
    fun launchSignedIn(identifier: String = "ada@example.com", password: String = "password1", chart: Boolean = true): StubUser {
        val u = server.addUser(identifier, password, "Ada")
        if (chart) { u.birth = Birth(1990, 5, 17, 9, 0, "female"); u.characterName = "Ada" }
        launch(token = server.newToken(u))
        return u
    }

    fun waitFor(text: String, substring: Boolean = false, timeout: Long = 10_000) =
        compose.waitUntil(timeout) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    fun click(text: String, substring: Boolean = false) {
        waitFor(text, substring)
        compose.onAllNodes(hasText(text, substring)).onFirst().scrolledTo().performClick()
    }

    /** Brings a node inside a scrolling column into the window, so a touch reaches it. */
    fun SemanticsNodeInteraction.scrolledTo() = apply { try { performScrollTo() } catch (_: AssertionError) {} }

    fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    /** Types into the text field just below the label [label]. */
    fun type(label: String, value: String) = field(label).scrolledTo().performTextInput(value)

    fun field(label: String): SemanticsNodeInteraction {
        waitFor(label)
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)
        val nodes = compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap(::all)
        val at = nodes.indexOfFirst { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }
        val id = nodes.drop(at).first { SemanticsActions.SetText in it.config }.id
        return compose.onNode(SemanticsMatcher("field $label") { it.id == id })
    }

    /** Gives the window focus, as a device does once the activity is shown. */
    fun focusWindow() = scenario!!.onActivity { it.window.decorView.dispatchWindowFocusChanged(true) }

    /** A stored user with a chart (born 1990-05-17 09:00), as Register and Birthday leave it; returns its token. */
    fun signUpWithChart(identifier: String = "hero@example.com"): String {
        val u = server.addUser(identifier, "password123", "Hero")
        u.birth = Birth(1990, 5, 17, 9, 0, "male"); u.characterName = "Hero"
        return server.newToken(u)
    }

    /** Leaves the app and comes back to it (as after paying on the web). */
    fun returnToApp() {
        scenario?.moveToState(Lifecycle.State.CREATED)
        scenario?.moveToState(Lifecycle.State.RESUMED)
    }
}
