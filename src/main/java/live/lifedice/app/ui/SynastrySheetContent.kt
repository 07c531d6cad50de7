package live.lifedice.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import live.lifedice.app.data.GuirenFriend
import live.lifedice.app.data.Session

internal class SynastrySheetContent(
    private val session: Session,
    private val friend: GuirenFriend,
    private val isMember: Boolean,
    private val reloadKey: MutableIntState,
    private val openFriend: MutableState<GuirenFriend?>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Each change adds one to reloadKey, so repeated changes still change its value. Dissolving
        // clears openFriend without reloading.
        SynastrySheet(session, friend, isMember, onChanged = {
            reloadKey.intValue = reloadKey.intValue + 1   // bump the key to trigger a reload
        }, onDissolve = {
            openFriend.value = null                       // close the sheet
        })
    }
}
