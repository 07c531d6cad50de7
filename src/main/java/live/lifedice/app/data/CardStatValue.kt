/*
 * Serializable pair of optional value and potential numbers; missing fields decode as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CardStatValue(
    val value: Double? = null,
    val potential: Double? = null,
)
