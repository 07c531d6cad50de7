/*
 * Serializable key and label pair; either field may be missing and decode as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BondItem(
    val key: String? = null,
    val label: String? = null
)
