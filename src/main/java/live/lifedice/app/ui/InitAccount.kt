/*
 * Performs the first account fetch through load, which fills character, billing, invite code and
 * loading, then updates notifState through checkNotif.
 */
package live.lifedice.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import live.lifedice.app.data.BillingMe
import live.lifedice.app.data.CharacterMe

// 首次拉取账户数据 + 通知态
suspend fun initAccount(
    token: String,
    character: MutableState<CharacterMe?>,
    billing: MutableState<BillingMe?>,
    inviteCode: MutableState<String?>,
    loading: MutableState<Boolean>,
    ctx: Context,
    notifState: MutableState<String>,
) {
    load(token, character, billing, inviteCode, loading)
    // Runs only after load returns, so the notification check follows the account fetch.
    checkNotif(ctx, notifState)
}
