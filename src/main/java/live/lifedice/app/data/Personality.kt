package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Short character read of the user's Day Master: a metaphor, a short
 * core sentence, trait tags, a longer prose paragraph, and a one-line
 * summary.
 *
 * All fields are nullable and default to null when absent.
 */
@Serializable
data class Personality(
    val dayMaster: String? = null,
    val metaphor: String? = null,
    val core: String? = null,
    val traits: List<String>? = null,
    val prose: String? = null,
    val summary: String? = null,
)
