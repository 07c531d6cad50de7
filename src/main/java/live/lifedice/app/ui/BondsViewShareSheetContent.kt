/*
 * Passes BondsShareSheet the current invite code and a callback that writes a chosen code into
 * qrSheetCode, which the caller can observe.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import live.lifedice.app.data.Session

@Composable
internal fun ColumnScope.BondsViewShareSheetContent(session: Session, inviteCode: MutableState<String?>, qrSheetCode: MutableState<String?>) {
    BondsShareSheet(
        session = session,
        inviteCode = inviteCode.value,
        onOpenQr = remember<(String) -> Unit> { { qrSheetCode.value = it } },
    )
}
