package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Absent JSON keys decode as null rather than zero; delta folds that null into 0.0.
 */
@Serializable
data class SeasonBonus(
    val career: Double? = null,
    val wealth: Double? = null,
    val love: Double? = null,
    val health: Double? = null,
    val wisdom: Double? = null,
) {
    /** Bonus for the given stat key; 0.0 when unset or the key is unknown. */
    fun delta(key: String): Double = when (key) {
        "career" -> career
        "wisdom" -> wisdom
        "love"   -> love
        "wealth" -> wealth
        "health" -> health
        else -> null
    } ?: 0.0
}
