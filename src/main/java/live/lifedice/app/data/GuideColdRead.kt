/*
 * Serializable record holding optional hook strings and a signature.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Null defaults let either key be missing from decoded input.
 */
@Serializable
data class GuideColdRead(
    val hooks: List<String>? = null,
    val signature: String? = null,
)
