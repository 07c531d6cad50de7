/*
 * Draws an animated radar chart on a Compose Canvas, with one spoke per axis and each value read
 * as a percentage of the radius. A single Animatable runs progress from 0 to 1 over 900 ms. Each
 * layer multiplies its alpha by that progress, and the vertex dots also scale their radius by it.
 * radarVertex maps an axis index and a scale to a point, and radarPolygon joins those points into
 * closed paths. Layers paint in this order: grid rings, radial dashes, optional baseline, value
 * fill and stroke, dots, then labels, so each later layer covers the earlier ones.
 */
package live.lifedice.app.ui

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import live.lifedice.app.ui.theme.LD

/** 基线多边形的颜色。 */
val RadarBaseLine = Color(0xFF8A8378)

/**
 * 雷达图：按 [axes] 画网格环、放射线、实值填充多边形、顶点圆点与各轴标签（轴名 + 数值）。
 * - [baseValues]：可选的基线数值，长度与 [axes] 一致且四舍五入后与实值有差异时，
 *   额外画出基线虚线多边形。
 * - 实值填充区用朱砂径向渐变 + 朱砂描边，每个顶点画上该轴颜色的小圆点。
 * - 入场时约 900ms 渐入。
 */
@Composable
fun RadarChart(
    axes: List<RadarAxis>,
    baseValues: List<Double> = emptyList(),
    modifier: Modifier = Modifier,
) {
    val prog = remember { Animatable(0f) }
    // Keyed on Unit, so the fade-in plays once when the chart enters composition and does not
    // replay when axes change.
    LaunchedEffect(Unit) { prog.animateTo(1f, tween(900)) }
    // The baseline is hidden when it is empty, has a different length, or matches on every axis
    // after rounding; for example, 72.4 and 71.6 both round to 72.
    val same = baseValues.isEmpty() ||
        baseValues.size != axes.size ||
        axes.indices.all { axes[it].value.roundToInt() == baseValues[it].roundToInt() }

    Canvas(modifier) {
        val n = axes.size
        // Zero axes draws nothing, and the return also keeps radarVertex from dividing by n = 0.
        if (n == 0) return@Canvas
        val p = prog.value
        val minSide = min(size.width, size.height)
        val cx = size.width / 2
        val cy = size.height / 2
        // On a 300×200 canvas, r = 100 / 2 × 0.64 = 64, which leaves room for labels placed at
        // 1.17r, about 75.
        val r = minSide / 2 * 0.64f

        // 网格环（4 级）
        repeat(4) { k ->
            val lvl = k + 1
            // Every axis in ring lvl shares the scale lvl/4 (0.25, 0.5, 0.75, 1), and alpha fades
            // outward from 0.142 to 0.088.
            val path = radarPolygon(n, cx, r, cy) { lvl / 4f }
            drawPath(
                path,
                color = LD.inkLine.copy(alpha = (0.16f - lvl * 0.018f) * p),
                style = Stroke(width = 1f),
            )
        }

        // 放射线（虚线）
        val radial = PathEffect.dashPathEffect(floatArrayOf(2f, 3f))
        repeat(n) { i ->
            drawLine(
                color = LD.inkLine.copy(alpha = 0.5f * p),
                start = Offset(cx, cy),
                end = radarVertex(n, cx, r, cy, i, 1f),
                strokeWidth = 0.75f,
                pathEffect = radial,
            )
        }

        // 基线虚线多边形 —— 仅在与当前值不同时画出
        if (!same) {
            // Clamping to 0.04..1 keeps a value of 0 as a tiny visible polygon and pins anything
            // over 100 to the outer ring; for example, 150 becomes 1.0.
            val basePath = radarPolygon(n, cx, r, cy) { i -> (baseValues[i] / 100.0).coerceIn(0.04, 1.0).toFloat() }
            val baseDash = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 3.dp.toPx()))
            drawPath(basePath, color = RadarBaseLine.copy(alpha = 0.06f * p))
            drawPath(
                basePath,
                color = RadarBaseLine.copy(alpha = 0.6f * p),
                style = Stroke(width = 1.2f.dp.toPx(), pathEffect = baseDash),
            )
            repeat(n) { i ->
                drawCircle(
                    color = RadarBaseLine.copy(alpha = 0.7f * p),
                    radius = 1.75f.dp.toPx(),
                    center = radarVertex(n, cx, r, cy, i, (baseValues[i] / 100.0).coerceIn(0.04, 1.0).toFloat()),
                )
            }
        }

        // 当前值填充多边形（径向渐变 + 描边）
        val dataPath = radarPolygon(n, cx, r, cy) { i -> (axes[i].value / 100.0).coerceIn(0.04, 1.0).toFloat() }
        // The gradient colours carry their own alpha, so the fade is applied through the separate
        // alpha argument.
        drawPath(
            dataPath,
            brush = Brush.radialGradient(
                colors = listOf(LD.cinnabar.copy(alpha = 0.28f), LD.cinnabar.copy(alpha = 0.05f)),
                center = Offset(cx, cy),
                radius = r,
            ),
            alpha = p,
        )
        drawPath(
            dataPath,
            color = LD.cinnabar.copy(alpha = p),
            style = Stroke(width = 2.dp.toPx()),
        )

        // 每轴顶点小圆点
        repeat(n) { i ->
            drawCircle(
                color = axes[i].color,
                radius = 3.5f.dp.toPx() * p,
                center = radarVertex(n, cx, r, cy, i, (axes[i].value / 100.0).coerceIn(0.04, 1.0).toFloat()),
            )
        }

        // 标签（轴名 + 数值，数值用该轴颜色）
        val baseA = (255 * p).toInt().coerceIn(0, 255)
        // Text goes through the platform canvas with android.graphics Paint objects, which are
        // rebuilt on every draw pass.
        val nameNative = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
            textSize = 12.sp.toPx()
            color = LD.ink.toArgb()
            alpha = baseA
        }
        val valNative = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
            textSize = 15.sp.toPx()
            typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)
        }
        repeat(n) { i ->
            val lbl = radarVertex(n, cx, r, cy, i, 1.17f)
            drawContext.canvas.nativeCanvas.drawText(axes[i].label, lbl.x, lbl.y - 2f, nameNative)
            // Setting the colour replaces the paint's alpha with the colour's own, so the fade
            // alpha must be set afterwards, as is also done at 140–141.
            valNative.color = axes[i].color.toArgb()
            valNative.alpha = baseA
            drawContext.canvas.nativeCanvas.drawText(
                "${axes[i].value.roundToInt()}",
                lbl.x, lbl.y + 15.sp.toPx(), valNative,
            )
        }
    }
}

/** 第 [i] 轴上、缩放比例 [s] 处的顶点坐标（首轴朝上，顺时针）。 */
private fun radarVertex(n: Int, cx: Float, r: Float, cy: Float, i: Int, s: Float): Offset {
    // The angle starts at −π/2, which points up because screen y grows downward, and then steps
    // clockwise; with n = 4, i = 1 gives angle 0, pointing right.
    val a = (-Math.PI / 2) + i * 2 * Math.PI / n
    return Offset(cx + r * s * cos(a).toFloat(), cy + r * s * sin(a).toFloat())
}

/** 由各轴比例 [scale]（0..1）组成的雷达多边形路径。 */
private fun radarPolygon(n: Int, cx: Float, r: Float, cy: Float, scale: (Int) -> Float): Path {
    val path = Path()
    repeat(n) { i ->
        val o = radarVertex(n, cx, r, cy, i, scale(i))
        // The first vertex starts the path and each later one adds an edge; close() then draws the
        // closing edge back to vertex 0.
        if (i == 0) path.moveTo(o.x, o.y) else path.lineTo(o.x, o.y)
    }
    path.close()
    return path
}
