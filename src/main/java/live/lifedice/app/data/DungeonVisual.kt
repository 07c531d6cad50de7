/*
 * Carries optional visual settings for a dungeon as one serializable value.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so decoded input may omit any of them.
 */
@Serializable
data class DungeonVisual(
    val title: String? = null,
    val mainColor: String? = null,
    val softColor: String? = null,
    val dizhiIcon: String? = null,
    val bgGradient: String? = null,
    val ganWx: String? = null,
    val zhiWx: String? = null
)
