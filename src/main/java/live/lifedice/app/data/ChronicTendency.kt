/*
 * Serializable value holder whose four optional fields all default to null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Fields missing from the input decode to their null defaults.
 */
@Serializable
data class ChronicTendency(
    val primary: String? = null,
    val secondary: List<String>? = null,
    val rootCause: String? = null,
    val prevention: String? = null
)
