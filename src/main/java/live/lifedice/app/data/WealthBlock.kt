/*
 * Holds serializable wealth text and an industry list; every property defaults to null, so absent
 * keys still decode.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class WealthBlock(
    val style: String? = null,
    val desc: String? = null,
    val strategy: String? = null,
    val trap: String? = null,
    val industries: List<String>? = null,
    val luckyAdvice: String? = null,
)
