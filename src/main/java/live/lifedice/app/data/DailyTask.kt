/*
 * Serializable record of one daily task, with every field optional.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Absent fields decode as null, because each property defaults to null.
 */
@Serializable
data class DailyTask(
    val key: String? = null,
    val name: String? = null,
    val icon: String? = null,
    val desc: String? = null,
    val stars: Int? = null,
    val advice: String? = null
)
