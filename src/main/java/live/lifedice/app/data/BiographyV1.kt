/*
 * Holds six optional text fields for serialization; each defaults to null, so decoding accepts any
 * subset of keys.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BiographyV1(
    val opening: String? = null,
    val identity: String? = null,
    val gifts: String? = null,
    val cost: String? = null,
    val theme: String? = null,
    val chapter: String? = null,
)
