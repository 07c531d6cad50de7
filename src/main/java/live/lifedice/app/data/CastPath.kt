package live.lifedice.app.data

import kotlinx.serialization.Serializable

/**
 * Three integer lists: tian (天 / heaven), di (地 / earth) and ren (人 / man).
 */
@Serializable
data class CastPath(
    val tian: List<Int>? = null,
    val di: List<Int>? = null,
    val ren: List<Int>? = null,
)
