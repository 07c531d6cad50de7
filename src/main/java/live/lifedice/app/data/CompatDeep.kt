/*
 * Carries optional compatibility details; each property defaults to null, so kotlinx.serialization
 * accepts input missing any of them.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CompatDeep(
    val friendGender: String? = null,
    val personality: CompatPersonality? = null,
    val fourDimRating: FourDim? = null,
    val boosts: Boosts? = null,
)
