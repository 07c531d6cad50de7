/*
 * Serializable icon-label pair; missing keys decode as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DestinyEffect(
    val icon: String? = null,
    val label: String? = null,
)
