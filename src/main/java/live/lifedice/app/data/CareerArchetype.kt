package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Career Archetype — 직업 적성.
 *
 * 1순위 primary + 2순위 secondary 적성과 그 근거, 맞는/피할 직업, 업무 스타일.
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
