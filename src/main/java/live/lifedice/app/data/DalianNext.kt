/*
 * Holds a serializable description of an upcoming phase: its name, age range, start timing, and
 * effect lists.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding succeeds when any field is absent from the input.
 */
@Serializable
data class DalianNext(
    val phaseName: String? = null,
    val ageStart: Int? = null,
    val ageEnd: Int? = null,
    val startsInYears: Int? = null,
    val startsYear: Int? = null,
    val buffs: List<SeasonEffect>? = null,
    val debuffs: List<SeasonEffect>? = null
)
