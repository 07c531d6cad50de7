/*
 * Holds a history list plus membership and lock flags, each left null when its key is absent from
 * the input.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CompatHistoryResponse(
    val isMember: Boolean? = null,
    val history: List<CompatHistoryItem>? = null,
    val locked: Boolean? = null,
)
