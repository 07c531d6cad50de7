/*
 * Serializable card record whose fields all default to null, so input missing any field still
 * deserializes.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DomainCard(
    val name: String? = null,
    val nameEn: String? = null,
    val icon: String? = null,
    val level: String? = null,
    val polarity: String? = null,
    val kind: String? = null,
    val desc: String? = null,
) {
    /**
     * Joins name, icon and level with nulls as empty, e.g. "Sun", null, "2" gives "Sun2".
     */
    val id: String get() = (name ?: "") + (icon ?: "") + (level ?: "")
}
