package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Raw pillars for both sides.
 */
@Serializable
data class CompatPillars(
    val me: PillarSide? = null,
    val friend: PillarSide? = null
)
