package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Career Archetype — 职业适性。
 *
 * 第一位 primary + 第二位 secondary 适性及其依据、适合/回避的职业、工作风格。
 */
@Serializable
data class CareerArchetype(
    val primary: String? = null,
    val secondary: String? = null,
    val reasoning: String? = null,
    val fitJobs: List<String>? = null,
    val avoidJobs: List<String>? = null,
    val workStyle: String? = null,
)
