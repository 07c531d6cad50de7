/*
 * Runs the app once under Robolectric with native graphics and reports what the first screen
 * shows. It first loads the server settings from a file and launches, optionally on a named debug
 * screen. It then lets the UI settle and prints every Text value from the unmerged semantics tree.
 * Finally, on the main thread, it takes the resumed activity, draws its decor view into a bitmap
 * and saves that as a PNG.
 */
package live.lifedice.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): MainActivity under Robolectric against the stand-in server; prints the
 * first screen's texts and writes target/start.png. `-Dsky=NAME` opens a debug screen,
 * the stand-in's config is stubs/stub-settings.json, or `-Dlifedice.stub.settings=FILE`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test fun start() {
        // The path is relative to the working directory, and a missing file throws before anything
        // is launched.
        settings(File(System.getProperty("lifedice.stub.settings") ?: "stubs/stub-settings.json").readText())
        launch(sky = System.getProperty("sky"))
        // Idle, then a real 1.5 s sleep for work that Compose's idle check does not wait on, then
        // idle again so anything that work triggered is composed before the tree is read.
        compose.waitForIdle()
        Thread.sleep(1500)
        compose.waitForIdle()
        // Pre-order walk: a node's own Text values come first, then each child's in order; the
        // unmerged tree keeps texts inside merged elements such as buttons as separate entries.
        fun texts(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::texts)
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("| $it") }
        lateinit var activity: Activity
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().runOnMainSync {
            // Activities must be looked up on the main thread; first() throws if no activity is
            // resumed.
            activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).first()
        }
        val view = activity.window.decorView
        // createBitmap throws if the decor view's width or height is zero, that is, if it was
        // never laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().runOnMainSync { view.draw(Canvas(bitmap)) }
        // The target folder must already exist; PNG is lossless, so the quality value 100 is
        // ignored.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/start.png")
    }
}
