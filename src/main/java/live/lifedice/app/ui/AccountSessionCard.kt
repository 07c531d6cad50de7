/*
 * Shows the account row with a display name and numeric id, plus a sign-out action that only
 * raises the confirmLogout flag and signs nothing out itself.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import live.lifedice.app.data.CharacterMe
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.LD

/**
 * 账号 & 会话卡.
 */
@Composable
fun ColumnScope.AccountSessionCard(
    en: Boolean,
    session: Session,
    character: MutableState<CharacterMe?>,
    confirmLogout: MutableState<Boolean>,
) {
    // The name prefers the session user, then the character, then a localized default, so a
    // missing user still shows something.
    val dn = session.user?.displayName ?: character.value?.name ?: (if (en) "Traveler" else "旅者")
    // The id prefers the character over the session user, the reverse of the name order, and shows
    // #0 when neither exists.
    val uid = character.value?.id ?: session.user?.id ?: 0
    RowKV(if (en) "Account" else "登录账号", "$dn · #$uid")
    RowAction(if (en) "Sign out" else "退出登录", if (en) "Sign out" else "退出", LD.inkSoft) {
        confirmLogout.value = true
    }
}
