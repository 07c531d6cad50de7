/*
 * Draws the app's shared visuals on Compose canvases and provides small motion helpers. The paper
 * background, die mark, wordmark and arrow are stateless drawing composables that take their
 * colors from LD. CastingLoader reuses DieMark and spins it with an infinite transition. cascade,
 * countUp and pressable each keep their own animated state for the call site that uses them, so
 * they must be called during composition.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.Random

import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

// ===========================================================================
//  Shared ornaments + motion primitives
// ===========================================================================

/**
 * 宣纸底 + 氛围：暖象牙宣纸底色、顶部亮纸晕染、细宣纸纤维斑点。
 * 斑点用确定性伪随机（固定 seed），保证颗粒稳定在屏幕上、不闪烁；
 * 最后用一圈由中心向四周的极淡墨色径向渐变收住边缘（中间最净）。
 */
@Composable
fun PaperBackground() {
    Canvas(Modifier.fillMaxSize()) {
        // 宣纸底
        drawRect(LD.paper)
        // 顶部亮纸晕染（向下淡出）
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(LD.paperHi.copy(alpha = 0.55f), Color.Transparent),
                center = Offset(size.width / 2f, 0f),
                radius = 540.dp.toPx()
            )
        )
        // 宣纸纤维斑点：数量按面积自适应（上限 6000）
        val rnd = Random(2654435769L)
        // The count scales with canvas area. For example, 1080×2340 px gives 2,527,200 / 650 ≈
        // 3888 specks, and the cap of 6000 applies only above about 3.9 million px². An empty
        // canvas gives 0, so nothing is drawn. Positions are fractions of the current size, so a
        // resize changes where the specks land.
        val count = (size.width * size.height / 650f).toInt().coerceAtMost(6000)
        val speckR = 0.55.dp.toPx()
        repeat(count) {
            // 取随机数的顺序固定为 x、y、透明度，保证颗粒位置稳定
            val x = rnd.nextFloat() * size.width
            val y = rnd.nextFloat() * size.height
            // Each speck's alpha falls between 0.012 and 0.042.
            val a = rnd.nextFloat() * 0.030f + 0.012f
            drawCircle(
                color = LD.ink.copy(alpha = a),
                radius = speckR,
                center = Offset(x, y)
            )
        }
        // 由中心向四周的极淡墨色径向渐变（中间最净）
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(Color.Transparent, LD.ink.copy(alpha = 0.05f)),
                center = Offset(size.width / 2f, size.height / 2f),
                radius = 580.dp.toPx()
            )
        )
    }
}

/**
 * 品牌"轻落骰" —— 画布矢量绘制（不依赖图片，任意尺寸清晰）。
 * 宣纸面 + 墨描边 + 墨色 2×2 骰点 + 一粒朱砂心点。
 */
@Composable
fun DieMark(size: Dp, modifier: Modifier = Modifier) {
    // The -6° tilt is applied after any modifier the caller passes. A caller's own rotation, such
    // as the spin in CastingLoader, therefore combines with this tilt instead of replacing it.
    Canvas(
        modifier.size(size).graphicsLayer { rotationZ = -6f }
    ) {
        // Everything is placed relative to the shorter side. Modifier.size keeps the canvas
        // square, so the center c is also the canvas center.
        val s = this.size.minDimension
        val radius = s * 0.26f
        val dot = s * 0.12f
        val c = Offset(s / 2f, s / 2f)
        // At s = 44 dp, the four dots sit ±9.68 dp from the center and are 5.28 dp wide.
        val off = s * 0.22f
        drawRoundRect(
            LD.paper, topLeft = Offset.Zero, size = this.size,
            cornerRadius = CornerRadius(radius, radius)
        )
        // The outline is at least 1.5 dp wide. The 5% share only takes over once s is larger than
        // 30 dp.
        drawRoundRect(
            LD.ink, topLeft = Offset.Zero, size = this.size,
            cornerRadius = CornerRadius(radius, radius),
            style = Stroke(width = maxOf(1.5.dp.toPx(), s * 0.05f))
        )
        listOf(
            -off to -off, off to -off, -off to off, off to off
        ).forEach { (dx, dy) ->
            drawCircle(LD.ink, dot / 2f, Offset(c.x + dx, c.y + dy))
        }
        // The cinnabar center dot is 15% larger than the ink dots and is drawn last, so it sits on
        // top of them.
        drawCircle(LD.cinnabar, (dot * 1.15f) / 2f, c)
    }
}

/** 字标：「Life」墨 + 「Dice」朱砂（同字号）。 */
@Composable
fun Wordmark(fontSize: TextUnit) {
    Row(verticalAlignment = Alignment.Top) {
        Text("Life", color = LD.ink, fontSize = fontSize, fontWeight = FontWeight.Bold, fontFamily = serif)
        Text("Dice", color = LD.cinnabar, fontSize = fontSize, fontWeight = FontWeight.Bold, fontFamily = serif)
    }
}

/** 链头箭头：水平箭头线 + 两笔箭头头（Canvas）。 */
@Composable
fun ArrowRight(size: Dp, color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier.size(size)) {
        val s = this.size.minDimension
        val y = s / 2f
        val sw = s * 0.11f
        // The shaft stops at 0.82 s and the two head strokes meet at 0.84 s. With round caps, the
        // tip reads as one point.
        drawLine(color, Offset(s * 0.14f, y), Offset(s * 0.82f, y), sw, StrokeCap.Round)
        drawLine(color, Offset(s * 0.58f, y - s * 0.2f), Offset(s * 0.84f, y), sw, StrokeCap.Round)
        drawLine(color, Offset(s * 0.58f, y + s * 0.2f), Offset(s * 0.84f, y), sw, StrokeCap.Round)
    }
}

/** 级联入场：淡入 + 微上浮，按 index 错峰（delay 上限 480ms）。 */
@Composable
fun Modifier.cascade(index: Int, visible: Boolean): Modifier {
    // The delay grows by 55 ms per index. Index 3 waits 165 ms, and index 9 would wait 495 ms, so
    // it is capped at 480. From index 9 on, items animate together. Setting visible to false runs
    // the same tween back to 0.
    val t by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(430, delayMillis = minOf(index * 55, 480), easing = FastOutSlowInEasing),
        label = "cascade"
    )
    return this.graphicsLayer {
        alpha = t
        // When t is 0, the element sits 14 dp lower and is transparent. It rises into place as t
        // reaches 1.
        translationY = (1f - t) * 14.dp.toPx()
    }
}

/** 投掷中 loader：旋转骰 + 文案。 */
@Composable
fun CastingLoader(label: String, modifier: Modifier = Modifier) {
    val inf = rememberInfiniteTransition(label = "cast")
    // Each full turn takes 700 ms. Since 0° and 360° look the same, the restart between cycles is
    // not visible.
    val rot by inf.animateFloat(
        0f, 360f,
        infiniteRepeatable(tween(700, easing = CubicBezierEasing(0.45f, 0f, 0.55f, 1f))),
        label = "spin"
    )
    Column(
        modifier.fillMaxWidth().padding(top = 140.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        DieMark(44.dp, Modifier.graphicsLayer { rotationZ = rot })
        Text(label, color = LD.inkSoft, fontSize = 11.5.sp)
    }
}

/**
 * 数字滚涨：首次组合后从 0 动画到 target（FastOutSlowInEasing，可设延迟与时长）。
 */
@Composable
fun countUp(target: Float, delay: Int = 0, duration: Int = 800): Float {
    // Because on starts false, the first frame shows 0. The effect then flips it once, which
    // starts the tween toward target. Later changes to target animate from the current value, not
    // from 0.
    var on by remember { mutableStateOf(false) }
    val v by animateFloatAsState(if (on) target else 0f, tween(duration, delayMillis = delay, easing = FastOutSlowInEasing), label = "countUp")
    LaunchedEffect(Unit) { on = true }
    return v
}

/**
 * 通用可按压修饰。
 */
@Composable
fun Modifier.pressable(onClick: () -> Unit): Modifier {
    // The same interaction source feeds both clickable and the pressed-state collector. With
    // indication set to null there is no ripple, so the scale and alpha change is the only press
    // feedback.
    val src = remember { MutableInteractionSource() }
    val pressed by src.collectIsPressedAsState()
    // Both springs use damping ratio 0.7 and stiffness 900, so scale and alpha move in step.
    val scale by animateFloatAsState(if (pressed) 0.97f else 1f, spring(0.7f, 900f), label = "s")
    val alpha by animateFloatAsState(if (pressed) 0.92f else 1f, spring(0.7f, 900f), label = "a")
    return this.graphicsLayer { scaleX = scale; scaleY = scale; this.alpha = alpha }
        .then(Modifier.clickable(interactionSource = src, indication = null, onClick = onClick))
}
