/*
 * Sends the code with the session token to /api/redeem and reports back through the caller's state
 * holders: it sets a localized message and success flag, calls onUnlocked on success, and clears
 * busy.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import live.lifedice.app.data.ApiException
import live.lifedice.app.data.L
import live.lifedice.app.data.Net
import live.lifedice.app.data.OkResponse
import live.lifedice.app.data.Session

// === 兑换码 ===

internal suspend fun redeemPaywallCode(
    c: String, session: Session, onUnlocked: () -> Unit,
    msg: MutableState<String>, msgOk: MutableState<Boolean>, busy: MutableState<Boolean>
) {
    try {
        val raw = Net.requestRaw("/api/redeem", "POST", mapOf("code" to c), session.authToken)
        // The decoded value is discarded; a reply that does not parse as OkResponse falls to the
        // generic message.
        Net.json.decodeFromString(OkResponse.serializer(), raw)
        msg.value = if (L.en) "Activated" else "已激活"; msgOk.value = true
        onUnlocked()
    } catch (e: ApiException) { msg.value = e.userMessage }
    catch (_: Exception) { msg.value = if (L.en) "Something went wrong" else "出了点问题,请稍后重试" }
    // Reached after success and after any caught failure; msgOk is only ever set to true here.
    busy.value = false
}
