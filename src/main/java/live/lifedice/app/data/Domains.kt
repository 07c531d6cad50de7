/*
 * Holds up to five optional domain blocks read from serialized fields and lists the present ones
 * in a fixed order.
 */
package live.lifedice.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Domains(
    @SerialName("事业") val career: DomainBlock? = null,
    @SerialName("财运") val wealth: DomainBlock? = null,
    @SerialName("智慧") val wisdom: DomainBlock? = null,
    @SerialName("情感") val love: DomainBlock? = null,
    @SerialName("健康") val health: DomainBlock? = null,
) {
    fun getOrdered(): List<Pair<String, DomainBlock>> {
        // Null domains are skipped, so with only wealth and health set this returns two pairs,
        // wealth first.
        return listOfNotNull(
            career?.let { "career" to it },
            wealth?.let { "wealth" to it },
            wisdom?.let { "wisdom" to it },
            love?.let { "love" to it },
            health?.let { "health" to it },
        )
    }
}
