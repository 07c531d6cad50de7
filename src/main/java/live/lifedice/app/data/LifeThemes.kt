/*
 * Carries four optional text fields whose null defaults let serialized input omit any of them.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class LifeThemes(
    val wealth: String? = null,
    val career: String? = null,
    val marriage: String? = null,
    val health: String? = null,
)
