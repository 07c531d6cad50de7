/*
 * Handles one broadcast action. When it matches shareAction while a share is pending, it marks the
 * share as selected and passes true to the web view's share result.
 */
package live.lifedice.app.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.webkit.WebView

import androidx.compose.runtime.MutableState

internal class ShareReceiver(
    private val shareAction: String,
    private val sharePending: MutableState<Boolean>,
    private val shareSelected: MutableState<Boolean>,
    private val web: MutableState<WebView?>,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Other actions, and broadcasts that arrive when no share is pending, are ignored.
        if (intent?.action == shareAction && sharePending.value) {
            shareSelected.value = true
            web.betaBrowserShareResult(true)
        }
    }
}
