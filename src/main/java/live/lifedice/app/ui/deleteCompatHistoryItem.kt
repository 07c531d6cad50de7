/*
 * Deletes one compatibility history entry on the server with the session token, then removes the
 * entries with that id from the shared history state.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import live.lifedice.app.data.CompatHistoryItem
import live.lifedice.app.data.Net
import live.lifedice.app.data.OkResponse
import live.lifedice.app.data.Session

suspend fun deleteCompatHistoryItem(id: Int?, session: Session, history: MutableState<List<CompatHistoryItem>>) {
    // Any exception, from the request or the decoding, is caught and dropped, so the list stays as
    // it was and the caller sees no error.
    try {
        // The reply must decode as OkResponse before the item is removed locally
        Net.json.decodeFromString(OkResponse.serializer(), Net.requestRaw("/api/bonds/compat/history/$id", "DELETE", null, session.authToken))
        history.value = history.value.filterNot { it.id == id }
    } catch (_: Exception) {
    }
}
