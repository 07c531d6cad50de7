package live.lifedice.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/** HERO 段落：衬线体 + 墨色，放在墨色卡片里，去掉 **粗体** 标记。 */
@Composable
private fun HeroProse(text: String) {
    // Non-greedy match strips each bold pair on its own, so "a **b** c **d**" becomes "a b c d". A
    // greedy match would keep the inner markers. Since '.' skips newlines, a pair split across
    // lines stays as typed.
    Text(
        gStrip(text).replace("\\*\\*(.+?)\\*\\*".toRegex(), "$1"),
        color = LD.ink, fontSize = 15.sp, lineHeight = 26.sp, fontFamily = serif,
        modifier = Modifier
            .fillMaxWidth()
            .inkCard()
            .padding(15.dp),
    )
}

/** 标签行：左侧固定宽度的粗体标签，右侧以 · 连接的条目。 */
@Composable
private fun TagLine(bullet: String, items: List<String>, color: Color) {
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            bullet, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.width(30.dp),
        )
        // The weight takes whatever width the 30dp label leaves, so long item lists wrap under
        // themselves rather than under the label.
        Text(
            items.joinToString(" · "), color = LD.inkSoft, fontSize = 12.5.sp, lineHeight = 18.sp,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Label/value rows; only values go through gStrip.
 */
@Composable
private fun InfoRows(rows: List<Pair<String, String>>) {
    Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
        for ((label, value) in rows) {
            // Rows without a value are skipped.
            if (!value.isNullOrEmpty()) {
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A fixed 52dp label width keeps every value starting at the same x position.
                    Text(
                        label, color = LD.inkMute, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.width(52.dp),
                    )
                    Text(
                        gStrip(value), color = LD.ink, fontSize = 13.sp, lineHeight = 20.sp,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}
