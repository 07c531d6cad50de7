/*
 * Renders the cancel caption inside a row, picking the English or the Chinese text from en.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import live.lifedice.app.ui.theme.LD

@Composable
fun RowScope.CancelLabel(en: Boolean) {
    Text(if (en) "Cancel" else "再想想", color = LD.inkSoft)
}
