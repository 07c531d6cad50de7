package live.lifedice.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.ui.theme.LD

/** 脱敏底图：金色折线 + 锁 */
@Composable
private fun ChartSkeletonBox() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(LD.gold.copy(alpha = 0.06f))
            .border(0.75.dp, LD.gold.copy(alpha = 0.30f), RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .padding(horizontal = 10.dp),
        ) {
            // Each value is a point's height as a fraction of the canvas, so values must stay
            // within 0..1 to stay inside it.
            val hatch = listOf(0.32f, 0.55f, 0.42f, 0.72f, 0.58f, 0.88f)
            val path = Path()
            hatch.forEachIndexed { i, n ->
                val x = size.width * i / (hatch.size - 1)
                // Canvas y grows downward, so the value is flipped: 0.88 lands 12% below the top.
                val y = size.height * (1f - n)
                // Without moveTo, the first segment would start from the origin.
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            drawPath(
                path,
                Brush.horizontalGradient(listOf(LD.goldLit, LD.gold, LD.goldDark)),
                style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round),
            )
        }
        // Declared after the Canvas, so the lock draws on top of the line.
        Text("🔒", fontSize = 11.sp)
    }
}

/** 金色锁字块 */
@Composable
private fun GoldBlock(width: Dp) {
    Box(
        modifier = Modifier
            .width(width)
            .height(16.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(
                Brush.linearGradient(listOf(LD.goldLit, LD.gold, LD.goldDark)),
            )
            .border(0.5.dp, LD.goldDark.copy(alpha = 0.5f), RoundedCornerShape(3.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text("🔒", fontSize = 8.sp)
    }
}

/** 金色条脚手架 */
@Composable
private fun GoldBar(modifier: Modifier) {
    Box(
        modifier = modifier
            .height(9.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(LD.goldDark.copy(alpha = 0.28f)),
    )
}
