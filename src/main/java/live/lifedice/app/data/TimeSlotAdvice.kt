/*
 * Serializable optional label-and-reason pair; either field may be missing and decodes as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TimeSlotAdvice(
    val label: String? = null,
    val why: String? = null
)
