package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * One per-year entry; every field is optional and defaults to null.
 */
@Serializable
data class AnnualPoint(
    val year: Int? = null,
    val age: Int? = null,
    val ganZhi: String? = null,
    val wealth: Double? = null,
    val career: Double? = null,
    val isPeak: Boolean? = null,
    val dayunGanZhi: String? = null,
)
