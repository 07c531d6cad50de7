/*
 * Serializable holder of a friend list and a membership flag; missing keys decode as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BondsFriendsResponse(
    val friends: List<BondFriend>? = null,
    val isMember: Boolean? = null
)
