/*
 * Sends a single analytics event on first composition; the Unit key stops recomposition from
 * sending it again.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import live.lifedice.app.data.Analytics

@Composable
internal fun BondsDeepPreviewTrack() {
    LaunchedEffect(Unit) { Analytics.track("v2_bond_veil_view", "bonds_deep") }
}
