/*
 * Renders the decline label for a button row, in English or Chinese by the en flag, using the
 * theme's soft ink colour.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import live.lifedice.app.ui.theme.LD

// TextButton 里的"再想想"文案
@Composable
internal fun RowScope.CastViewLabel(en: Boolean) {
    Text(if (en) "Not yet" else "再想想", color = LD.inkSoft)
}
