/*
 * Holds a biography as nine optional text sections, each null until filled, so any subset may be
 * present.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, input missing any of these keys still deserializes,
 * leaving that section null.
 */
@Serializable
data class BiographyV2(
    val opening: String? = null,
    val identity: String? = null,
    val relationship: String? = null,
    val network: String? = null,
    val wisdom: String? = null,
    val health: String? = null,
    val aura: String? = null,
    val treasures: String? = null,
    val closing: String? = null,
)
