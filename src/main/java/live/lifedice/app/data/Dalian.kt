/*
 * Serializable pairing of an optional current phase and next entry.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when either field is absent.
 */
@Serializable
data class Dalian(
    val current: DalianPhase? = null,
    val next: DalianNext? = null,
)
