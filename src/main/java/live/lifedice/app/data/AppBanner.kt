/*
 * Serializable banner whose text, level and id all default to null when absent.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AppBanner(
    val text: String? = null,
    val level: String? = null,
    val id: String? = null,
)
