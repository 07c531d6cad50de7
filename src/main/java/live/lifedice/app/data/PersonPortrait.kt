package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Day Master's element-metaphor portrait.
 *
 * • traits — short trait labels.
 * • core / prose / summary — the narrative text. Each is optional so a partial
 *   response still deserializes and shows what's there.
 */
@Serializable
data class PersonPortrait(
    val dayMaster: String? = null,
    val metaphor: String? = null,
    val core: String? = null,
    val prose: String? = null,
    val summary: String? = null,
    val traits: List<String>? = null,
)
