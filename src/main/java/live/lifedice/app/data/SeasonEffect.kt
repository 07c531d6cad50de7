/*
 * Serializable season effect entry; every field is optional and defaults to null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class SeasonEffect(
    val icon: String? = null,
    val label: String? = null,
    val desc: String? = null
)
