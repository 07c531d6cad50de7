/*
 * Serializable record of a talent's five optional string fields.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding accept input that lacks any of these fields.
 */
@Serializable
data class TalentV2(
    val icon: String? = null,
    val name: String? = null,
    val level: String? = null,
    val flavor: String? = null,
    val positive: String? = null,
)
