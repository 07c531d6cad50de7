/*
 * Serializable milestone record with year, age, type, title and prediction, all defaulting to null
 * when their keys are absent.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class LifeMilestone(
    val year: Int? = null,
    val age: Int? = null,
    val type: String? = null,
    val title: String? = null,
    val prediction: String? = null,
)
