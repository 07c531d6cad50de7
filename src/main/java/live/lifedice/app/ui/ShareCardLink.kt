/*
 * Shows a small tappable text link that opens the character-card share flow by setting shareOpen
 * to true, and renders nothing while the share_card flag is off. The caller's settleIndex and the
 * current revealed value are handed to cascade.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.LD

// "晒出我的角色卡 →" — shown only when the share_card feature is on.
internal class ShareCardLink(
    private val session: Session,
    private val en: Boolean,
    private val revealed: MutableState<Boolean>,
    private val shareOpen: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(settleIndex: Int) {
        if (session.feature("share_card")) {
            // The 36 dp minimum height plus 8 dp vertical padding keeps the tap target larger than
            // the 12.5 sp text.
            Text(
                if (en) "Share my character card →" else "晒出我的角色卡 →",
                color = LD.jadeInk, fontSize = 12.5.sp, fontWeight = FontWeight.Medium,
                modifier = Modifier.cascade(settleIndex, revealed.value)
                    .pressable { shareOpen.value = true }
                    .heightIn(min = 36.dp)
                    .padding(vertical = 8.dp)
            )
        }
    }
}
