/*
 * Bundles five optional boosts (color, direction, hour, activity, phrase) into one serializable
 * record, each null when absent.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Boosts(
    val color:     BoostVal? = null,
    val direction: BoostVal? = null,
    val hour:      BoostHour? = null,
    val activity:  BoostActivity? = null,
    val phrase:    BoostPhrase? = null,
)
