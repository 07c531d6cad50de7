/*
 * One task selection; property names equal the JSON keys, absent keys become null, and selected_at
 * stays raw text.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TaskSelection(
    val task_key: String? = null,
    val task_name: String? = null,
    val task_icon: String? = null,
    val task_advice: String? = null,
    val selected_at: String? = null
)
