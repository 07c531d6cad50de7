/*
 * Shows the caption for the destructive action: manual chooses between removing a listed entry and
 * unfriending, then en picks English or Chinese.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import live.lifedice.app.ui.theme.LD

@Composable
fun RowScope.ManualOrUnfriendLabel(manual: Boolean, en: Boolean) {
    Text(
        if (manual) {
            if (en) "Remove" else "移出贵人榜"
        } else {
            if (en) "Unfriend" else "解除好友"
        },
        color = LD.cinnabar,
    )
}
