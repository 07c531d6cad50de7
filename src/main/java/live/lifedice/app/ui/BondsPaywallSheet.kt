/*
 * Wraps the paywall sheet with a completion callback that resets the paywall source state and
 * bumps a reload counter.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import live.lifedice.app.data.Session

@Composable
internal fun ColumnScope.BondsPaywallSheet(
    session: Session,
    from: String,
    paywallFromState: MutableState<String?>,
    reloadKeyState: MutableIntState
) {
    // Setting paywallFromState to null and raising reloadKeyState by one (for example 3 to 4)
    // gives watchers of that key a new value even when nothing else changed.
    val onDone: () -> Unit = {
        paywallFromState.value = null
        reloadKeyState.intValue = reloadKeyState.intValue + 1
    }
    PaywallSheet(session, from, onDone)
}
