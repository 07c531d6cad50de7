/*
 * Asks the server with a PATCH to toggle the favorite state of a bond or friend, then mirrors the
 * change locally; busy is released whatever the outcome.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import live.lifedice.app.data.Net
import live.lifedice.app.data.OkResponse
import live.lifedice.app.data.Session

suspend fun synastryFavoriteToggle(
    manual: Boolean,
    fid: Int,
    session: Session,
    onChanged: () -> Unit,
    fav: MutableState<Boolean>,
    busy: MutableState<Boolean>,
) {
    // Manual bonds are addressed by their negated id
    val path = if (manual) "/api/bonds/manual/${-fid}" else "/api/friends/$fid"
    try {
        Net.json.decodeFromString(OkResponse.serializer(),
            Net.requestRaw(path, "PATCH",
                mapOf("action" to "toggleFavorite"), session.authToken)
        )
        // The local flag flips only after the reply decodes, so a failed request leaves it and the
        // list unchanged.
        fav.value = !fav.value; onChanged()
    } catch (e: Exception) {}
    busy.value = false
}
