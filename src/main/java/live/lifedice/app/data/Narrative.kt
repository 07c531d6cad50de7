/*
 * Describes a serializable record of optional narrative text sections and lists of strings.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so input missing any of these keys still decodes.
 */
@Serializable
data class Narrative(
    val scene: String? = null,
    val hook: String? = null,
    val announcer: String? = null,
    val main: String? = null,
    val conclusion: String? = null,
    val concerns: List<String>? = null,
    val healthWarning: String? = null,
    val suitable: List<String>? = null,
    val avoid: List<String>? = null,
)
