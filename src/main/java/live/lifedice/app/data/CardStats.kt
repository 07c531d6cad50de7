/*
 * Maps five optional card dimensions to string keys, so callers can read any dimension's value by
 * name.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CardStats(
    val career: CardStatValue? = null,
    val wealth: CardStatValue? = null,
    val love: CardStatValue? = null,
    val health: CardStatValue? = null,
    val wisdom: CardStatValue? = null,
) {
    /**
     * Unknown or differently cased keys return null, just like an absent stat, so baseOf yields
     * 0.0 for both.
     */
    fun statOf(key: String): CardStatValue? = when (key) {
        "career" -> career
        "wealth" -> wealth
        "love" -> love
        "health" -> health
        "wisdom" -> wisdom
        else -> null
    }

    /** 该维度的卡面基础分；未提供时按 0 处理。 */
    fun baseOf(key: String): Double = statOf(key)?.value ?: 0.0
}
