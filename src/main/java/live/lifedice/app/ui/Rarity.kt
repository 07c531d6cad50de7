package live.lifedice.app.ui

import androidx.compose.ui.graphics.Color

/** 稀有度：边框色、名称色与卡内标签。 */
private data class Rarity(val border: Color, val name: Color, val badge: String)
