/*
 * Serializable record of six nullable strings, each defaulting to null when absent from decoded
 * input.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DailyBuff(
    val key: String? = null,
    val name: String? = null,
    val icon: String? = null,
    val desc: String? = null,
    val polarity: String? = null,
    val source: String? = null,
)
