/*
 * Fetches billing from /api/billing/me and hands it to writeBilling; any request or parse failure
 * uses readBilling(billing) instead.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import live.lifedice.app.data.BillingMe
import live.lifedice.app.data.Net

// 刷新额度
suspend fun fetchBilling(token: String, billing: MutableState<BillingMe?>) {
    val me = try {
        Net.json.decodeFromString<BillingMe>(Net.requestRaw("/api/billing/me", "GET", null, token))
    } catch (_: Exception) {
        readBilling(billing)
    }
    writeBilling(billing, me)
}
