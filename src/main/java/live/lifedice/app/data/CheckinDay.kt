/*
 * Serializable entry of a date string and a checked flag, both null when absent.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CheckinDay(val date: String? = null, val checked: Boolean? = null)
