/*
 * Models a cast reply: the cast, its readings, palace info keyed by string, and several status
 * flags.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization can decode a payload that omits any
 * key.
 */
@Serializable
data class CastResponse(
    val cast: Cast? = null,
    val readings: List<CastReading>? = null,
    val palaceInfo: Map<String, PalaceInfo>? = null,
    val isMember: Boolean? = null,
    val lockedDomains: List<String>? = null,
    val disclaimer: String? = null,
    val needChart: Boolean? = null,
    val fresh: Boolean? = null,
    val trialUsed: Boolean? = null,
)
