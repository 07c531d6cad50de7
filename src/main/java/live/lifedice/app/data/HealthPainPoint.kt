package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** A body part the health report warns about. */
@Serializable
data class HealthPainPoint(val part: String? = null, val type: String? = null, val desc: String? = null)
