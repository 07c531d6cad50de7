/*
 * Holds one day's data as a single kotlinx-serializable value with nested records and lists.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so input that lacks any key still decodes; the nested types must
 * also be serializable for this to compile.
 */
@Serializable
data class Dungeon(
    val date: String? = null,
    val dayGan: String? = null,
    val dayZhi: String? = null,
    val visual: DungeonVisual? = null,
    val difficulty: Difficulty? = null,
    val narrative: Narrative? = null,
    val buffs: List<DailyBuff>? = null,
    val tasks: List<DailyTask>? = null,
    val warnings: List<DailyWarning>? = null,
    val fortune: String? = null,
    val dailyWealth: DailyWealth? = null,
    val taskAdvice: TaskAdvice? = null,
)
