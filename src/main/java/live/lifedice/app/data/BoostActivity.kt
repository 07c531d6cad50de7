/*
 * Serializable pair of optional strings, what and reason; absent keys decode as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BoostActivity(val what: String? = null, val reason: String? = null)
