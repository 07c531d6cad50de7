/*
 * Serializable record of optional text fields, several paired with an En-suffixed variant.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so input that lacks any key still decodes.
 */
@Serializable
data class ClassInfo(
    val className: String? = null,
    val classNameEn: String? = null,
    val color: String? = null,
    val gender: String? = null,
    val personality: String? = null,
    val personalityEn: String? = null,
    val adjective: String? = null,
    val adjectiveEn: String? = null,
)
