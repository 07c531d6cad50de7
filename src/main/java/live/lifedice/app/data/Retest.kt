/*
 * Serializable retest status; each field stays null unless the decoded input supplies it.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Retest(
    val isRetest: Boolean? = null,
    val testCount: Int? = null,
    val alreadySaved: Boolean? = null,
)
