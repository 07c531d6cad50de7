/*
 * Sends a DELETE for a bond or friend, and refreshes and closes only when the reply decodes as an
 * ok response; busy is cleared either way.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import live.lifedice.app.data.Net
import live.lifedice.app.data.OkResponse
import live.lifedice.app.data.Session

suspend fun synastryDeleteAction(
    manual: Boolean,
    fid: Int,
    session: Session,
    onChanged: () -> Unit,
    onClose: () -> Unit,
    busy: MutableState<Boolean>,
) {
    // Manual bonds are addressed by their negated id
    val path = if (manual) "/api/bonds/manual/${-fid}" else "/api/friends/$fid"
    // With manual true, a fid of -7 targets /api/bonds/manual/7, and any exception below skips
    // both callbacks.
    try {
        Net.json.decodeFromString(OkResponse.serializer(),
            Net.requestRaw(path, "DELETE", null, session.authToken)
        )
        onChanged(); onClose()
    } catch (e: Exception) {}
    busy.value = false
}
