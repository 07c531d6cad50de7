/*
 * Posts a code to /api/redeem, then reloads the account, notifies the caller and flashes a success
 * toast. Server errors flash their own message and other exceptions a generic one. busy is cleared
 * after every caught outcome.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import live.lifedice.app.data.ApiException
import live.lifedice.app.data.BillingMe
import live.lifedice.app.data.CharacterMe
import live.lifedice.app.data.L
import live.lifedice.app.data.Net
import live.lifedice.app.data.OkResponse

// 兑换 /api/redeem -> 刷新账户
suspend fun redeemCode(
    c: String,
    token: String,
    onChanged: () -> Unit,
    character: MutableState<CharacterMe?>,
    billing: MutableState<BillingMe?>,
    inviteCode: MutableState<String?>,
    loading: MutableState<Boolean>,
    scope: CoroutineScope,
    toast: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        // The decoded body is unused; decoding only confirms the reply parses as OkResponse.
        Net.json.decodeFromString<OkResponse>(
            Net.requestRaw("/api/redeem", "POST", mapOf("code" to c), token)
        )
        load(token, character, billing, inviteCode, loading)
        onChanged()
        flash(scope, toast, if (L.en) "Membership activated ⚜" else "已激活会员 ⚜")
    } catch (e: ApiException) {
        // ApiException is caught before Exception so the server's message wins.
        flash(scope, toast, e.userMessage)
    } catch (_: Exception) {
        flash(scope, toast, if (L.en) "Redeem failed" else "兑换失败,请检查激活码")
    }
    setBusy(busy, false)
}
