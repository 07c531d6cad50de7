package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Personality snapshots for both sides + a chemistry read.
 */
@Serializable
data class CompatPersonality(
    val me: PersonPortrait? = null,
    val friend: PersonPortrait? = null,
    val chemistry: String? = null,
    val chemistryProse: String? = null
)
