/*
 * Serializable record holding two optional text fields.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding accept input that lacks either key.
 */
@Serializable
data class PalaceInfo(
    val keywords: String? = null,
    val brief: String? = null
)
