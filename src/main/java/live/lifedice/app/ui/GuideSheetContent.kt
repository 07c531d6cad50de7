/*
 * Shows one guide volume in a sheet by passing VolumeReader a member flag from canRead and two
 * callbacks that change state owned by the caller.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import live.lifedice.app.data.BillingMe
import live.lifedice.app.data.Session

@Composable
internal fun ColumnScope.GuideSheetContent(
    session: Session,
    vol: GuideVol,
    billing: MutableState<BillingMe?>,
    billingReload: MutableIntState,
    openVol: MutableState<GuideVol?>,
) {
    // onReport increments billingReload so billing can be fetched again. onBack clears openVol.
    // Both lambdas are remembered without keys, so they keep the state objects captured first.
    VolumeReader(
        session = session,
        vol = vol,
        isMember = canRead(billing, vol),
        onReport = remember { { billingReload.intValue++ } },
        onBack = remember { { openVol.value = null } },
    )
}
