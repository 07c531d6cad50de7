/*
 * Serializable record of a friend id, name and class name; absent fields decode to null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class RankManual(
    val friendId: Int? = null,
    val name: String? = null,
    val className: String? = null,
)
