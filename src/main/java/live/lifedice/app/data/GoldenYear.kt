package live.lifedice.app.data

import kotlinx.serialization.Serializable

/** A golden year of the prosperity report. */
@Serializable
data class GoldenYear(val year: Int? = null, val age: Int? = null, val type: String? = null, val reason: String? = null)
