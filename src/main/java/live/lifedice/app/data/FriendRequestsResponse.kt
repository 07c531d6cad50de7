/*
 * Holds decoded friend request items, with the list left null when the field is missing.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FriendRequestsResponse(
    val items: List<FriendRequestItem>? = null
)
