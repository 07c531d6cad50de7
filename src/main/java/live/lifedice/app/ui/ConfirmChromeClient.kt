/*
 * Answers the page's JavaScript confirm calls with an AlertDialog and feeds the choice back to the
 * page. The open dialog is kept in shared state, so a new prompt first dismisses the previous one.
 */
package live.lifedice.app.ui

import android.app.AlertDialog
import android.content.Context
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.compose.runtime.MutableState

import live.lifedice.app.data.L

/**
 * Shows the page's JavaScript confirm prompts as a single native dialog.
 * Each prompt resolves once; cancel and dismissal both answer false.
 */
internal class ConfirmChromeClient(
    private val ctx: Context,
    private val confirmDialog: MutableState<AlertDialog?>,
) : WebChromeClient() {
    override fun onJsConfirm(
        view: WebView,
        source: String,
        message: String,
        result: JsResult,
    ): Boolean {
        // Only first-party pages may open a confirm dialog.
        if (!BetaNavigation.isFirstParty(source)) {
            // Cancelling and returning true answers false without showing any dialog. Returning
            // false would let the web view show its own prompt.
            result.cancel()
            return true
        }
        // A button click is followed by a dismissal, and dismissing an old dialog also fires its
        // listener. The flag makes sure only the first event resolves the JsResult.
        var answered = false
        fun answer(allowed: Boolean) {
            if (answered) return
            answered = true
            if (allowed) result.confirm() else result.cancel()
        }
        confirmDialog.value?.dismiss()
        confirmDialog.value =
            AlertDialog.Builder(ctx)
                .setMessage(message)
                .setPositiveButton(
                    if (L.en) "Confirm" else "确认",
                ) { _, _ -> answer(true) }
                .setNegativeButton(
                    if (L.en) "Cancel" else "取消",
                ) { _, _ -> answer(false) }
                .setOnCancelListener { answer(false) }
                .setOnDismissListener { answer(false) }
                .show()
        return true
    }
}
