/*
 * Renders the confirmation heading in semibold serif, in English or Chinese by en, and both
 * removal kinds share it.
 */
package live.lifedice.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

@Composable
fun RemoveConfirmTitle(en: Boolean) {
    Text(
        if (en) "Remove this bond?" else "确定解除?",
        color = LD.ink,
        fontWeight = FontWeight.SemiBold,
        fontFamily = serif,
    )
}
