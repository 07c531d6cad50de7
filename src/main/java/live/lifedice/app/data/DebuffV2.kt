/*
 * Serializable debuff record of optional strings; any key absent from input decodes as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DebuffV2(
    val icon: String? = null,
    val name: String? = null,
    val desc: String? = null,
    val sourceName: String? = null,
    val sourceLevel: String? = null,
    val flavor: String? = null,
)
