/*
 * Unregisters the given ShareReceiver from its context when the owning disposable effect is
 * disposed.
 */
package live.lifedice.app.ui

import android.content.Context

import androidx.compose.runtime.DisposableEffectResult

internal class ReceiverDisposable(
    private val ctx: Context,
    private val receiver: ShareReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        ctx.unregisterReceiver(receiver)
    }
}
