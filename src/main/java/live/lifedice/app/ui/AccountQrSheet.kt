/*
 * Shows the invite QR sheet inside a column, delegating to InviteQRSheet with source "account".
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import live.lifedice.app.data.Session

// 账户页邀请二维码弹层内容
@Composable
fun ColumnScope.AccountQrSheet(session: Session, c: String) {
    InviteQRSheet(session, c, source = "account")
}
