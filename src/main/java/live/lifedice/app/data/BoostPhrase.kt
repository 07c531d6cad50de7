/*
 * Serializable pair of optional strings, line and reason; absent keys decode as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BoostPhrase(val line: String? = null, val reason: String? = null)
