/*
 * Wraps decoded friend search results, with the list left null when the field is missing.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FriendSearchResponse(
    val results: List<FriendSearchResult>? = null
)
