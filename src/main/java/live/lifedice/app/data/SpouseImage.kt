/*
 * Holds nine optional text attributes, each defaulting to null, as one kotlinx serializable
 * record.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when any field is missing from the input.
 */
@Serializable
data class SpouseImage(
    val starType: String? = null,
    val appearance: String? = null,
    val personality: String? = null,
    val career: String? = null,
    val family: String? = null,
    val ageGap: String? = null,
    val meetWay: String? = null,
    val birthMonth: String? = null,
    val education: String? = null,
)
