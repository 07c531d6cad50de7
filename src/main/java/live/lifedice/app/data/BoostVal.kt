/*
 * Serializable pair of optional value and reason strings; missing fields decode as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BoostVal(
    val value: String? = null,
    val reason: String? = null,
)
