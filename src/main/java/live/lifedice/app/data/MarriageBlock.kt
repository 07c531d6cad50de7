/*
 * A serializable record of star, advice and desc, in which absent fields decode to null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class MarriageBlock(
    val star: String? = null,
    val advice: String? = null,
    val desc: String? = null
)
