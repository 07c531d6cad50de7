/*
 * Maps a task's star count to a border colour and a name colour for rarity styling.
 */
package live.lifedice.app.ui

import androidx.compose.ui.graphics.Color
import live.lifedice.app.ui.theme.LD

// === 稀有度色 ===

internal data class QRarity(val border: Color, val name: Color)

/** 任务星级 → 稀有度色:5 传说、4 史诗、3 稀有,其余普通。 */
internal fun qRarity(stars: Int): QRarity = when {
    /**
     * Any count of 5 or more, such as 7, lands here; 2, 0 or negatives fall to the else branch.
     */
    stars >= 5 -> QRarity(Color(0xFFB8902E), LD.legendaryGold)
    stars == 4 -> QRarity(Color(0xFF5E7E6A), LD.bronzeEpic)
    stars == 3 -> QRarity(Color(0xFF4A78B5), Color(0xFF3A5F92))
    else -> QRarity(Color(0xFF9A8C73), Color(0xFF7A6F5C))
}
