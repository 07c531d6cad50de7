/*
 * Shows the invite QR sheet for the given code and passes the fixed tag "bonds" as its third
 * argument.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import live.lifedice.app.data.Session

@Composable
internal fun ColumnScope.BondsInviteSheet(session: Session, code: String) {
    InviteQRSheet(session, code, "bonds")
}
