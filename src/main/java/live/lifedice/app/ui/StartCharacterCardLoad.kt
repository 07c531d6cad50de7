/*
 * Suspend entry point that passes the session, the chart callback and the loading and error states
 * unchanged to characterCardViewLoad.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import live.lifedice.app.data.Session

internal suspend fun startCharacterCardLoad(
    session: Session,
    onNeedsChart: () -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
) { characterCardViewLoad(session, onNeedsChart, loading, error) }
