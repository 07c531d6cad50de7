/*
 * Serializable pair of optional strings, avoid and reason; absent keys decode as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BoostHour(val avoid: String? = null, val reason: String? = null)
