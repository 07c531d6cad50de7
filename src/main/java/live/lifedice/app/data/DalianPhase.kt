/*
 * Serializable record of a named phase with its age span, remaining years, expiry point and buff
 * and debuff effect lists.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so decoding accepts input where any key is absent.
 */
@Serializable
data class DalianPhase(
    val phaseName: String? = null,
    val ageStart: Int? = null,
    val ageEnd: Int? = null,
    val remainingYears: Int? = null,
    val expiresYear: Int? = null,
    val expiresAge: Int? = null,
    val buffs: List<SeasonEffect>? = null,
    val debuffs: List<SeasonEffect>? = null,
)
