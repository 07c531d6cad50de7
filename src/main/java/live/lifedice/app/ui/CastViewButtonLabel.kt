/*
 * Draws the cast button's caption as semibold text in the theme's cinnabar colour. It uses the
 * English string when en is true and the Chinese one otherwise.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import live.lifedice.app.ui.theme.LD

class CastViewButtonLabel(private val en: Boolean) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            text = if (en) "I've held it in mind · cast" else "我已默念 · 掷",
            color = LD.cinnabar,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
