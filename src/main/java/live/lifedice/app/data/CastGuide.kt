/*
 * Holds an optional slug, name and hook for kotlinx.serialization.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when any key is missing.
 */
@Serializable
data class CastGuide(
    val slug: String? = null,
    val name: String? = null,
    val hook: String? = null,
)
