package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import live.lifedice.app.data.CompatHistoryItem
import live.lifedice.app.data.Session

/**
 * Loads the compat history for the compat form sheet, for members only.
 */
internal suspend fun compatFormSheetLoad(
    isMember: Boolean,
    session: Session,
    history: MutableState<List<CompatHistoryItem>>
) {
    // Non-members leave history untouched rather than cleared.
    if (isMember) loadHistory(session, history)
}
