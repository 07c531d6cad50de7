/*
 * Serializable data holding one daily warning; every field is optional.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when input omits a field.
 */
@Serializable
data class DailyWarning(
    val key: String? = null,
    val name: String? = null,
    val icon: String? = null,
    val desc: String? = null,
    val score: Double? = null,
)
