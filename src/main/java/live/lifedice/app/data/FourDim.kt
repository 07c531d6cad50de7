/*
 * Groups four optional DimCell values into one kotlinx-serializable record.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Null defaults let input that omits any of the four fields still decode.
 */
@Serializable
data class FourDim(
    val luck: DimCell? = null,
    val wealth: DimCell? = null,
    val network: DimCell? = null,
    val creativity: DimCell? = null,
)
