package live.lifedice.app.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.AnnualPoint
import live.lifedice.app.ui.theme.LD

// The annual curve chart: draws the wealth and career curves over the years,
// the dayun boundaries, the peaks and the current year.
@Composable
fun AnnualCurveChart(points: List<AnnualPoint>) {
    // Only points with a year and at least one of wealth or career are kept. With fewer than two
    // there is no line to draw, so nothing is shown.
    val usable = points.filter { it.year != null && (it.wealth != null || it.career != null) }
    if (usable.size < 2) return

    val drawn = remember { mutableStateOf(false) }
    val progress = animateFloatAsState(
        targetValue = if (drawn.value) 1f else 0f,
        animationSpec = tween(durationMillis = 900, easing = FastOutSlowInEasing),
        label = "curve",
    )
    // drawn starts false and flips to true after the first composition, so progress animates from
    // 0 to 1 over 900 ms. The remember keeps later recompositions from replaying it.
    LaunchedEffect(Unit) { drawn.value = true }
    // The year is read once, not on every redraw.
    val currentYear = remember { java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Canvas(modifier = Modifier.fillMaxWidth().height(118.dp)) {
            val w = size.width
            val h = size.height

            for (i in 1 until usable.size) {
                val prev = usable[i - 1]
                val cur = usable[i]
                // A dashed boundary goes at the first point of each new dayun. Index 0 never gets
                // one, and a null dayunGanZhi never starts one.
                if (cur.dayunGanZhi != null && cur.dayunGanZhi != prev.dayunGanZhi) {
                    val x = xAt(usable, w, i)
                    drawLine(
                        color = LD.inkLine,
                        start = Offset(x, 0f),
                        end = Offset(x, h),
                        strokeWidth = .7f * density,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(3f * density, 3f * density)),
                    )
                }
            }

            // Career is drawn first so the wealth gradient stays on top where they cross.
            val careerPath = linePath(usable, w, h) { it.career }
            drawPath(
                path = trimmed(progress, careerPath),
                color = LD.ink.copy(alpha = .72f),
                style = Stroke(width = 1.4f * density, cap = StrokeCap.Round, join = StrokeJoin.Round),
            )

            val wealthPath = linePath(usable, w, h) { it.wealth }
            drawPath(
                path = trimmed(progress, wealthPath),
                brush = Brush.horizontalGradient(listOf(LD.goldLit, LD.gold, LD.goldDark)),
                style = Stroke(width = 2f * density, cap = StrokeCap.Round, join = StrokeJoin.Round),
            )

            // Markers wait until the curves are almost fully drawn, so they don't appear ahead of
            // the trimmed lines.
            if (progress.value >= .98f) {
                usable.forEachIndexed { i, p ->
                    val wv = p.wealth
                    if (p.isPeak == true && wv != null) {
                        val cx = xAt(usable, w, i)
                        val cy = yAt(h, wv)
                        drawCircle(
                            color = LD.gold,
                            radius = 3f * density,
                            center = Offset(cx, cy),
                            style = Stroke(width = 1.2f * density),
                        )
                    }
                }
                val currentIndex = usable.indexOfFirst { it.year == currentYear }
                if (currentIndex >= 0) {
                    // The current-year dot sits on wealth, or on career when wealth is null. Only
                    // the first point with that year counts.
                    val yv = usable[currentIndex].wealth ?: usable[currentIndex].career
                    if (yv != null) {
                        val cx = xAt(usable, w, currentIndex)
                        val cy = yAt(h, yv)
                        drawCircle(color = LD.cinnabar, radius = 3.5f * density, center = Offset(cx, cy))
                    }
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Text(text = "${usable.first().year ?: 0}", color = LD.inkMute, fontSize = 10.sp)
            Spacer(Modifier.weight(1f))
            // The middle label uses index size / 2, e.g. 7 points give index 3.
            Text(text = "${usable[usable.size / 2].year ?: 0}", color = LD.inkMute, fontSize = 10.sp)
            Spacer(Modifier.weight(1f))
            Text(text = "${usable.last().year ?: 0}", color = LD.inkMute, fontSize = 10.sp)
        }
    }
}
