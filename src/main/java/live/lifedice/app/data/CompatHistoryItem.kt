/*
 * Declares a serializable record whose fields all default to null, so kotlinx.serialization
 * accepts input that omits any of them.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * No field is checked here, so any mix of nulls and values is kept exactly as decoded, including a
 * solarMonth of 13.
 */
@Serializable
data class CompatHistoryItem(
    val id: Int? = null,
    val name: String? = null,
    val solarYear: Int? = null,
    val solarMonth: Int? = null,
    val solarDay: Int? = null,
    val hourIdx: Int? = null,
    val hourKnown: Boolean? = null,
    val lateZi: Boolean? = null,
    val gender: String? = null,
    val guirenScore: Int? = null,
    val guirenTier: String? = null,
    val manualFriendId: Int? = null,
    val createdAt: Double? = null,
)
