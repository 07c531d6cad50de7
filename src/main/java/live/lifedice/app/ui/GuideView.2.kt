package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/** 圓形徽記：金色描邊的圓底，內圈細框，中央為符號。 */
@Composable
fun GuideSigil(glyph: String, color: Color, size: Dp) {
    Box(Modifier.size(size).clip(CircleShape).background(LD.paperHi)
        .border(1.2.dp, LD.gold.copy(alpha = .55f), CircleShape),
        contentAlignment = Alignment.Center) {
        // Inset by 7dp in total, 3.5dp per side, so the inner ring sits inside the outer border. A
        // 40dp sigil gets a 33dp ring.
        Box(Modifier.size(size - 7.dp).clip(CircleShape).border(.7.dp, color.copy(alpha = .4f), CircleShape))
        // Glyph size tracks the badge: 40dp gives 18.4sp. sp follows the user's font scale while
        // the badge's dp does not.
        Text(glyph, color = color, fontSize = (size.value * .46f).sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
    }
}

/** 蠟封：朱紅漸層圓底，中央為鎖頭符號。 */
@Composable
private fun WaxSeal(size: Dp) {
    Box(Modifier.size(size).clip(CircleShape)
        .background(Brush.verticalGradient(listOf(LD.cinnabar, LD.cinnabarDeep))),
        contentAlignment = Alignment.Center) {
        // The lock is 0.42 of the seal's diameter: 40dp gives 16.8sp.
        Text("🔒", fontSize = (size.value * .42f).sp)
    }
}
