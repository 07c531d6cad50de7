/*
 * Serializable optional label, English label, age range and chapter; absent fields decode as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CardPhase(
    val label: String? = null,
    val labelEn: String? = null,
    val ageRange: String? = null,
    val chapter: Int? = null,
)
