/*
 * Draws one fixed-height cell of a wheel list. The lazy index i is shifted back by pad, so rows
 * outside items render as empty boxes of the same height. The entry whose index equals the
 * centered state is drawn larger and bolder.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

import live.lifedice.app.ui.theme.Sky

@Composable
internal fun LazyItemScope.WheelPickerItem(i: Int, pad: Int, itemHeight: Dp, items: List<String>, centered: State<Int>) {
    // For example, i = 5 with pad = 2 shows items[3].
    val idx = i - pad
    Box(Modifier.height(itemHeight).fillMaxWidth(), contentAlignment = Alignment.Center) {
        if (idx in items.indices) {
            // centered is read through State, so the highlight updates when that value changes.
            val active = idx == centered.value
            Text(items[idx], color = if (active) Sky.ink else Sky.ink3, fontSize = if (active) 17.sp else 14.sp,
                fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal)
        }
    }
}
