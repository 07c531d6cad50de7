/*
 * Draws one row of action pills with 8 dp gaps: the friends pill always shows, and the
 * bond-reading and invite pills show only while their session feature flags are on. Each tap logs
 * an analytics event, then either calls onOpenFriends or writes to a state holder owned by the
 * caller, who reacts by opening the compat or QR sheet. The class keeps no state of its own and
 * reads the shared states afresh on each composition.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import live.lifedice.app.data.Analytics
import live.lifedice.app.data.Session

/**
 * Reading unseenReq inside invoke ties recomposition to the pending-request count; any count above
 * zero marks the friends pill for attention.
 */
internal class ActionRowContent(
    private val en: Boolean,
    private val friendN: Int,
    private val onOpenFriends: () -> Unit,
    private val session: Session,
    private val unseenReq: MutableIntState,
    private val compatOpen: MutableState<Boolean>,
    private val inviteCode: MutableState<String?>,
    private val qrSheetCode: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // "连接朋友" is primary only while there are no friends; the bond reading is primary once there are.
            ActionPill(
                label = if (en) "Add friends" else "连接朋友",
                primary = friendN == 0,
                attention = unseenReq.intValue > 0,
                onClick = {
                    Analytics.track("v2_bonds_action", "connect")
                    onOpenFriends()
                }
            )
            if (session.feature("compat") /* 合盘 */) {
                // The pill only sets compatOpen to true; closing is left to whoever observes that
                // state.
                ActionPill(
                    label = if (en) "Read a bond" else "和Ta合盘",
                    primary = friendN >= 1,
                    onClick = {
                        Analytics.track("v2_bonds_action", "compat")
                        compatOpen.value = true
                    }
                )
            }
            // Invite always logs its tap, but while inviteCode is null nothing more happens: no
            // share_card event and no sheet.
            if (session.feature("share_card")) {
                ActionPill(
                    label = if (en) "Invite" else "分享邀请",
                    primary = false,
                    onClick = {
                        Analytics.track("v2_bonds_action", "share")
                        inviteCode.value?.let { code ->
                            Analytics.track("v2_share_card", "bonds_top")
                            qrSheetCode.value = code
                        }
                    }
                )
            }
        }
    }
}
