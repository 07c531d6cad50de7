/*
 * Serializable check-in data whose three fields default to null, so absent keys decode without
 * error.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Checkin(
    val checkedToday: Boolean? = null,
    val streak: Int? = null,
    val week: List<CheckinDay>? = null,
)
