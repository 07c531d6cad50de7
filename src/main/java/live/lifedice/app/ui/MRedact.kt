/*
 * A ManifestRow variant holding a title plus prefix and suffix strings.
 */
package live.lifedice.app.ui

data class MRedact(val title: String, val prefix: String, val suffix: String) : ManifestRow
