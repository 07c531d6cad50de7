/*
 * Shows the word for delete in cinnabar, in English when en is true and in Chinese otherwise.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import live.lifedice.app.ui.theme.LD

@Composable
fun RowScope.DeleteButtonLabel(en: Boolean) {
    Text(if (en) "Delete" else "删除", color = LD.cinnabar)
}
