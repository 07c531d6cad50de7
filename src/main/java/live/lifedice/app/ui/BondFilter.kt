/*
 * Shows a row of pill-shaped filter chips, one per BondFilter entry, then passes each GuirenFriend
 * that matches the chosen filter to the row callback. The chosen filter is remembered local state,
 * so tapping a chip recomposes and re-filters the list. The choice returns to All whenever this
 * composable leaves composition and comes back.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.GuirenFriend
import live.lifedice.app.ui.theme.LD

/**
 * The order of the entries sets the order of the chips.
 */
private enum class BondFilter { All, Fav, Manual }

/** 贵人榜：筛选条（全部 / 收藏 / 手动合盘）和筛过的名单，每人一行交给 [row]。 */
@Composable
internal fun FilteredBonds(guiren: List<GuirenFriend>, en: Boolean, row: @Composable (Int, GuirenFriend) -> Unit) {
    var filter by remember { mutableStateOf(BondFilter.All) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        BondFilter.entries.forEach { f ->
            val label = when (f) {
                BondFilter.All -> if (en) "All" else "全部"
                BondFilter.Fav -> if (en) "Favourites" else "收藏"
                BondFilter.Manual -> if (en) "Read by hand" else "手动合盘"
            }
            // The selected chip is drawn ink-on-light-text, and the others use the deeper paper
            // colour with soft ink.
            Text(label, Modifier.clip(RoundedCornerShape(50)).background(if (f == filter) LD.ink else LD.paperDeep)
                .pressable { filter = f }.padding(horizontal = 12.dp, vertical = 6.dp),
                color = if (f == filter) LD.paperHi else LD.inkSoft, fontSize = 12.sp)
        }
    }
    // The index given to row is the position within the filtered list, not within guiren.
    guiren.filter {
        when (filter) {
            BondFilter.All -> true
            // Because of the `== true` check, a false or null flag leaves the friend out.
            BondFilter.Fav -> it.favorite == true
            BondFilter.Manual -> it.isManual == true
        }
    }.forEachIndexed { i, g -> row(i, g) }
}
