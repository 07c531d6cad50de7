package live.lifedice.app.ui

import androidx.compose.ui.graphics.Color

/**
 * Styling per rarity: border, name and glow colours, plus badge text.
 */
private data class CardRarity(val border: Color, val name: Color, val glow: Color, val badge: String)
