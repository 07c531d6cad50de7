/*
 * Task-select reply; absent JSON keys decode to null through the defaults.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TaskSelectResponse(
    val ok: Boolean? = null,
    val locked: Boolean? = null,
    val selection: TaskSelection? = null
)
