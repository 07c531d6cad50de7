/*
 * Serializable app configuration with version, update, flag and nested banner fields; every field
 * defaults to null, so absent keys decode as null.
 */
package live.lifedice.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AppConfig(
    val minVersion: String? = null,
    val latestVersion: String? = null,
    val forceUpdate: Boolean? = null,
    val updateUrl: String? = null,
    val flags: Map<String, Boolean>? = null,
    val banner: AppBanner? = null,
)
