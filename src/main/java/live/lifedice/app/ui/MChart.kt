package live.lifedice.app.ui

/**
 * Implements sealed ManifestRow, so it must stay in this module and package.
 */
data class MChart(val title: String) : ManifestRow
