package live.lifedice.app.ui

import androidx.compose.ui.graphics.Color

// === 命宫主题色 ===

private data class PalaceStyle(val base: Color, val deep: Color)
