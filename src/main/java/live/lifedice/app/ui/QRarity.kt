package live.lifedice.app.ui

import androidx.compose.ui.graphics.Color

// === 稀有度色 ===

private data class QRarity(val border: Color, val name: Color)
