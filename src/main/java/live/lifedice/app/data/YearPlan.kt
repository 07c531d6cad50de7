/*
 * Serializable record of one year's plan, in which every field is optional and defaults to null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * The null defaults let decoding succeed when any field is missing from the input.
 */
@Serializable
data class YearPlan(
    val year: Int? = null,
    val age: Int? = null,
    val ganZhi: String? = null,
    val headline: String? = null,
    val action: String? = null,
    val watchOut: String? = null
)
