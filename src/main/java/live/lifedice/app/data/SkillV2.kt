/*
 * Serializable skill entry; every field is optional and defaults to null when missing.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class SkillV2(
    val icon: String? = null,
    val name: String? = null,
    val level: String? = null,
    val desc: String? = null,
    val category: String? = null,
    val flavor: String? = null
)
