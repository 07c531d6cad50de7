/*
 * Tests how the app handles the page's shareImage message: the image is written through
 * FileProvider and offered in a chooser, a share while one is pending is answered busy, the share
 * receiver and the chooser result report ok or cancelled, and bad input is answered share_failed
 * or invalid_request. Shadows report every WebViewFeature as supported and keep the listener
 * WebViewCompat registers, so post can call it as if from the page's origin and read the app's
 * answer as the last JavaScript run on the WebView. Before each test FileProvider's static cache
 * is cleared.
 */
package live.lifedice.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import live.lifedice.app.ui.BetaNavigation
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper

/** The page's shareImage message, with the WebView's message channel played by two shadows. */
@Config(instrumentedPackages = ["androidx.webkit"], shadows = [ShareImageTest.Feature::class, ShareImageTest.Compat::class, ShareImageTest.Decoder::class])
class ShareImageTest : AppTest() {
    @Implements(value = WebViewFeature::class, isInAndroidSdk = false)
    class Feature { companion object { @JvmStatic @Implementation fun isFeatureSupported(feature: String) = true } }

    @Implements(value = WebViewCompat::class, isInAndroidSdk = false)
    class Compat {
        companion object {
            /**
             * Keeps only the last listener registered; post calls it directly.
             */
            var listener: WebViewCompat.WebMessageListener? = null
            @JvmStatic @Implementation
            fun addWebMessageListener(view: WebView, name: String, rules: Set<String>, l: WebViewCompat.WebMessageListener) { listener = l }
        }
    }

    /** Reads a PNG's size and type without decoding it, as the platform does (Robolectric's legacy decoder leaves the type out). */
    @Implements(BitmapFactory::class)
    class Decoder {
        companion object {
            @JvmStatic @Implementation
            fun decodeByteArray(data: ByteArray, offset: Int, length: Int, opts: BitmapFactory.Options): Bitmap? {
                val stream = ImageIO.createImageInputStream(ByteArrayInputStream(data, offset, length))
                // Stays −1 when no ImageIO reader knows the bytes, as with the sixteen 7-bytes in
                // cancelledAndInvalidSharesAreReported.
                opts.outWidth = -1; opts.outHeight = -1
                ImageIO.getImageReaders(stream).asSequence().firstOrNull()?.let {
                    it.input = stream
                    opts.outWidth = it.getWidth(0); opts.outHeight = it.getHeight(0)
                    // The reader's first MIME type, e.g. image/png for bytes from png(). No bitmap
                    // is decoded; null is returned every time.
                    opts.outMimeType = it.originatingProvider.mimeTypes.first()
                }
                return null
            }
        }
    }

    /**
     * Replies are dropped; the app's answer is read from the evaluated JavaScript instead.
     */
    private object NoReply : JavaScriptReplyProxy() {
        override fun postMessage(message: String) {}
        override fun postMessage(arrayBuffer: ByteArray) {}
    }

    /**
     * A blank ARGB image of the given size, encoded as PNG bytes.
     */
    private fun png(w: Int, h: Int): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", it) }.toByteArray()

    private fun web(): WebView {
        var found: WebView? = null
        // Searches the decor view depth first and polls up to 10 s until a WebView turns up.
        fun walk(v: View) { if (v is WebView) found = v else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        compose.waitUntil(10_000) { onActivity { walk(it.window.decorView) }; found != null }
        return found!!
    }

    /** Posts [data] as the page would and returns what the page was told back (the last script run). */
    private fun post(w: WebView, data: String, mainFrame: Boolean = true): String {
        Compat.listener!!.onPostMessage(w, WebMessageCompat(data), Uri.parse(BetaNavigation.ORIGIN), mainFrame, NoReply)
        // Idling the main looper lets the app's handling and its reply script run before the reply
        // is read.
        ShadowLooper.idleMainLooper()
        // An empty string if no script has been run yet.
        return shadowOf(w).lastEvaluatedJavascript ?: ""
    }

    private fun share(bytes: ByteArray, prefix: String = "data:image/png;base64,") =
        """{"action":"shareImage","title":"My card","dataUrl":"$prefix${Base64.encodeToString(bytes, Base64.NO_WRAP)}"}"""

    private fun chooser(): Intent {
        var intent: Intent? = null
        // The chooser is started for a result, so it is read from the activity's
        // started-for-result queue.
        onActivity { intent = shadowOf(it).nextStartedActivityForResult?.intent }
        return checkNotNull(intent) { "no chooser" }
    }

    private fun answer(chooser: Intent, code: Int) {
        // Hands the result code back to the activity, as the chooser closing would.
        onActivity { shadowOf(it).receiveResult(chooser, code, null) }
        ShadowLooper.idleMainLooper()
    }

    /** FileProvider keeps the first test's cache root in a static map; each Robolectric test has its own. */
    @Before fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test fun sharedImageGoesThroughFileProviderToChooser() {
        launchSignedIn()
        val w = web()
        val image = png(3, 2)
        post(w, share(image))
        val chooser = chooser()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("live.lifedice.app.fileprovider", uri.authority)
        // The posted bytes are written unchanged to a fixed file under the cache's share folder.
        assertArrayEquals(image, File(app.cacheDir, "share/lifedice-share.png").readBytes())
        // A second share while the first chooser is still open is answered with a busy error.
        assertTrue(post(w, share(image)).contains("\"error\":\"busy\""))
        // Finds the app's registered ShareReceiver and its first action; sending that broadcast to
        // the app's own package must make the page get ok true.
        val action = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).registeredReceivers
            .first { it.broadcastReceiver.javaClass.simpleName == "ShareReceiver" }.intentFilter.getAction(0)
        app.sendBroadcast(Intent(action).setPackage(app.packageName))
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(w).lastEvaluatedJavascript.contains("\"ok\":true"))
        // Once the chooser returns OK the share is finished, so a new post is accepted and opens
        // another chooser.
        answer(chooser, Activity.RESULT_OK)
        post(w, share(image))
        chooser()
    }

    @Test fun cancelledAndInvalidSharesAreReported() {
        launchSignedIn()
        val w = web()
        post(w, share(png(2, 2)))
        answer(chooser(), Activity.RESULT_CANCELED)
        assertTrue(shadowOf(w).lastEvaluatedJavascript.contains("\"cancelled\":true"))
        // A 4097-pixel-wide PNG is refused.
        assertTrue(post(w, share(png(4097, 1))).contains("share_failed"))
        // PNG bytes under a JPEG data-URL prefix fail, since the type read from the bytes differs
        // from the label.
        assertTrue(post(w, share(png(2, 2), "data:image/jpeg;base64,")).contains("share_failed"))
        // Sixteen bytes that no reader recognises fail.
        assertTrue(post(w, share(ByteArray(16) { 7 })).contains("share_failed"))
        // A body that is not JSON gives invalid_request instead of share_failed.
        assertTrue(post(w, "{not json").contains("invalid_request"))
        val before = shadowOf(w).lastEvaluatedJavascript
        // A post from outside the main frame runs no script, so the last evaluated script is
        // unchanged.
        post(w, share(png(2, 2)), mainFrame = false)
        assertEquals(before, shadowOf(w).lastEvaluatedJavascript)
    }
}
