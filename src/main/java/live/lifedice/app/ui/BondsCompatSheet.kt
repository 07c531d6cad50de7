package live.lifedice.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import live.lifedice.app.data.Session

@Composable
internal fun ColumnScope.BondsCompatSheet(session: Session, isMember: Boolean, reloadKey: MutableIntState) {
    // Each saved reading bumps reloadKey; remember keeps one lambda across recompositions.
    CompatFormSheet(session, isMember, onSaved = remember { { reloadKey.intValue = reloadKey.intValue + 1 } })
}
