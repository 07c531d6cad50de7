/*
 * Confirms a removal: the tap closes the confirmation and starts the delete in the given scope,
 * and the delete later clears busy and runs the callbacks.
 */
package live.lifedice.app.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import live.lifedice.app.data.Session

@Composable
fun SynastryRemoveButton(
    fid: Int?,
    scope: CoroutineScope,
    manual: Boolean,
    session: Session,
    onChanged: () -> Unit,
    onClose: () -> Unit,
    busy: MutableState<Boolean>,
    removeConfirm: MutableState<Boolean>,
    en: Boolean,
) {
    TextButton(
        onClick = {
            if (!busy.value && fid != null) {
                busy.value = true
                // The confirmation closes at once instead of waiting for the request.
                removeConfirm.value = false
                scope.launch {
                    synastryDeleteAction(
                        manual,
                        fid,
                        session,
                        onChanged,
                        onClose,
                        busy,
                    )
                }
            }
        },
    ) { ManualOrUnfriendLabel(manual, en) }
}
