/*
 * Serializable holder of three optional text fields, each defaulting to null so that any of them
 * may be absent from decoded input.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Xiangchu(
    val qichang: String? = null,
    val jiezou: String? = null,
    val gongxiu: String? = null,
)
