/*
 * Makes one GET request with the session's auth token when this first composes, and decodes the
 * body as a WantedResponse. The result goes into the shared wanted state, which receives either a
 * decoded response or null.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import live.lifedice.app.data.Net
import live.lifedice.app.data.Session
import live.lifedice.app.data.WantedResponse

@Composable
internal fun BondsShareSheetLoader(session: Session, wanted: MutableState<WantedResponse?>) {
    // Keyed on Unit, so the request is not made again on recomposition, even if the session
    // changes.
    LaunchedEffect(Unit) {
        // Falls back to null when the request or parsing fails.
        wanted.value = try {
            val raw = Net.requestRaw("/api/guiren/wanted", "GET", null, session.authToken)
            Net.json.decodeFromString(WantedResponse.serializer(), raw)
        } catch (e: Exception) {
            null
        }
    }
}
