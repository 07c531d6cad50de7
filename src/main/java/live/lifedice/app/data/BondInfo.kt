/*
 * Serializable holder of an inviter name and a list of bonds; absent fields decode as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BondInfo(
    val inviterName: String? = null,
    val bonds: List<BondItem>? = null
)
