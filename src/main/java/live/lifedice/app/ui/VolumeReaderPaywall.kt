/*
 * Wraps PaywallSheet for a single volume and tags the request origin with the volume key.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import live.lifedice.app.data.Session

/** 卷付费墙：关闭时收起弹窗、递增 reloadKey 并通知计费变化。 */
@Composable
internal fun ColumnScope.VolumeReaderPaywall(
    session: Session, vol: GuideVol,
    onBillingChanged: () -> Unit,
    paywallOpen: MutableState<Boolean>, reloadKey: MutableIntState,
) {
    // If the key is "v1", from becomes "guide_v1". The unlock lambda is rebuilt only when
    // onBillingChanged changes. It closes the paywall, increments reloadKey, then calls
    // onBillingChanged.
    PaywallSheet(
        session = session, from = "guide_${vol.key}",
        onUnlocked = remember(onBillingChanged) { { paywallOpen.value = false; reloadKey.intValue++; onBillingChanged() } },
    )
}
