package live.lifedice.app.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import live.lifedice.app.data.AnnualPoint

/**
 * 流年运势曲线 · Canvas 折线图。
 * 各条线的分值按 0~100 区间绘制，高分在上。
 * 入场时 [CHART_DURATION] ms 内从左到右描出。
 */
@Composable
fun AnnualCurveChart(list: List<AnnualPoint>) {
    // Returning here keeps the year label's first() and last() from throwing on an empty list.
    if (list.isEmpty()) return

    // 入场描线动画 · 0 → 1
    var entered by remember { mutableStateOf(false) }
    // The flag flips after first composition, so the stroke animates from 0; it is not reset, so a
    // new list does not replay it.
    LaunchedEffect(list) {
        entered = true
    }
    val progress by animateFloatAsState(
        targetValue = if (entered) 1f else 0f,
        animationSpec = tween(CHART_DURATION, easing = FastOutSlowInEasing)
    )

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(ANNUAL_CHART_HEIGHT)
        ) {
              val w = size.width
              val h = size.height
              // A single point sits at x = 0, which avoids dividing by zero. With 5 points and w =
              // 400, point 2 lands at x = 200.
              fun xAt(i: Int): Float = if (list.size > 1) w * i / (list.size - 1) else 0f
              // Scores are clamped to 0..100. With h = 200, a score of 75 gives y = 50.
              fun yAt(score: Double): Float = h * (1f - (score.coerceIn(0.0, 100.0) / 100.0).toFloat())   // 高分在上
              // 逐点连线，跳过没有分值的流年
              fun linePath(valueOf: (AnnualPoint) -> Double?): Path {
                  val path = Path()
                  // Missing values are skipped, so the line runs straight across the gap; an
                  // all-null line yields an empty path.
                  var started = false
                  list.forEachIndexed { i, p ->
                      val v = valueOf(p) ?: return@forEachIndexed
                      if (!started) { path.moveTo(xAt(i), yAt(v)); started = true }
                      else path.lineTo(xAt(i), yAt(v))
                  }
                  return path
              }
              // 入场未完成时按进度截取已描出的部分
              fun trimmed(path: Path): Path {
                  if (progress >= 1f) return path
                  val pm = PathMeasure()
                  // Open measuring keeps a closing segment out of the length.
                  pm.setPath(path, false)
                  val drawn = Path()
                  // Each path is cut by its own length, so all lines finish together.
                  pm.getSegment(0f, pm.length * progress, drawn, true)
                  return drawn
              }
              // 0/50/100 参考线
              listOf(100, 50, 0).forEach { v ->
                val y = yAt(v.toDouble())
                drawLine(color = Color(0xFFE3DAC6), start = Offset(0f, y),
                    end = Offset(w, y), strokeWidth = 1f)
              }
              // 各维度曲线 + 综合折线
              val lineDefs: List<Pair<Color, (AnnualPoint) -> Double?>> = listOf(
                  AnnualLineColors.career   to { p -> p.career?.toDouble() },
                  AnnualLineColors.wealth   to { p -> p.wealth?.toDouble() },
                  AnnualLineColors.love     to { p -> p.love?.toDouble() },
                  AnnualLineColors.health   to { p -> p.health?.toDouble() },
                  AnnualLineColors.cyclical to { p -> p.cyclical?.toDouble() },
                  AnnualLineColors.overall  to { p -> p.overall?.toDouble() }
              )
              // Overall comes last in the list, so it is drawn on top.
              for ((color, valueOf) in lineDefs) {
                  val path = linePath(valueOf)
                  val drawn = trimmed(path)
                  drawPath(drawn, color, style = Stroke(width = 2.5f))
              }
        }
        // 头-尾 年份标签
        androidx.compose.material3.Text(
            text = "${list.first().year} — ${list.last().year}",
            style = MaterialTheme.typography.labelSmall,
            color = androidx.compose.ui.graphics.Color(0xFF8A8070)
        )
    }
}
