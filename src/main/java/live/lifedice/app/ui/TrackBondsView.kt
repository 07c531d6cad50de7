/*
 * Sends the fixed analytics event "v2_bonds_view" and takes no arguments.
 */
package live.lifedice.app.ui

import live.lifedice.app.data.Analytics

internal suspend fun trackBondsView() {
    Analytics.track("v2_bonds_view")
}
