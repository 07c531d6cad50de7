/*
 * Serializable build record; each field defaults to null, so any key absent from the input decodes
 * as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class LatestBuild(
    val versionCode: Int? = null,
    val versionName: String? = null,
    val url: String? = null,
    val notes: String? = null,
)
