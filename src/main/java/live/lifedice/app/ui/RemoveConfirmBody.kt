/*
 * Explains what a removal does, in smaller muted text: a manual entry only leaves the user's own
 * list, while unfriending drops both people from each other's lists.
 */
package live.lifedice.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import live.lifedice.app.ui.theme.LD

@Composable
fun RemoveConfirmBody(manual: Boolean, en: Boolean) {
    Text(
        if (manual) {
            if (en) "This removes them from your list." else "只从你的贵人榜移除,不影响对方。"
        } else {
            if (en) "You'll disappear from each other's lists."
            else "你俩会从彼此的好友列表消失,羁绊记录一并解除。"
        },
        color = LD.inkSoft,
        fontSize = 13.5.sp,
    )
}
