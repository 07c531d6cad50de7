/*
 * Serializable record of name, class name, day master and personality; absent keys decode to null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BondsMe(
    val name: String? = null,
    val className: String? = null,
    val dayMaster: String? = null,
    val personality: Personality? = null
)
