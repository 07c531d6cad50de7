/*
 * Waits 1800 ms, then resets the copied flag so the copied state shows briefly.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableState

private suspend fun delayThenClearCopied(copied: MutableState<Boolean>) {
    kotlinx.coroutines.delay(1800); copied.value = false
}
