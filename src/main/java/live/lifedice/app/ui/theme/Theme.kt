/*
 * Builds a light Material3 color scheme from LD colors and wraps composable content in
 * MaterialTheme with it. The file also exposes the platform serif family as a top-level value.
 */
package live.lifedice.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.GenericFontFamily

/** 衬线字体 */
val serif: GenericFontFamily = FontFamily.Serif

/** Material3 浅色配色方案 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = LD.cinnabar,
    onPrimary = Color.White,
    secondary = LD.jade,
    background = LD.paper,
    onBackground = LD.ink,
    surface = LD.paper,
    onSurface = LD.ink,
)

@Composable
fun LifeDiceTheme(content: @Composable () -> Unit) {
    // Only the color scheme is passed, so typography and shapes keep MaterialTheme defaults. Color
    // slots not set in LightColors fall back to lightColorScheme defaults.
    MaterialTheme(colorScheme = LightColors, content = content)
}
