/*
 * Waits 2.4 seconds and then clears the toast state, but returns at once if no toast text is set.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun hideToastAfterDelay(toastState: MutableState<String?>) {
    if (toastState.value != null) {
        delay(2400L)
        toastState.value = null
    }
}
