/*
 * Sends a friend's edited note to the server as a PATCH and, on success, copies it into the shown
 * note state, closes the editor and notifies the caller, while the busy flag is cleared either
 * way.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import live.lifedice.app.data.Net
import live.lifedice.app.data.OkResponse
import live.lifedice.app.data.Session

/** Coroutine body that saves a friend's note; any failure is ignored and only clears the busy flag. */
internal class FriendNoteSaver(
    private val fid: Int?,
    private val session: Session,
    private val onChanged: () -> Unit,
    private val noteText: MutableState<String>,
    private val note: MutableState<String?>,
    private val noteOpen: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The decoded OkResponse is discarded; a request or decoding failure throws and skips
            // the state updates below.
            Net.json.decodeFromString(OkResponse.serializer(), Net.requestRaw(
                path = "/api/friends/$fid",
                method = "PATCH",
                body = mapOf("note" to noteText.value),
                token = session.authToken,
            ))

            // The raw text is sent, but the stored note is trimmed, so whitespace-only input such
            // as "  " becomes null.
            note.value = noteText.value.trim().ifEmpty { null }
            noteOpen.value = false
            onChanged()
        } catch (_: Exception) {
        }

        // Runs after success or any caught Exception, so an Exception never leaves busy set.
        busy.value = false
    }

}
