/*
 * Renders a six-sided die as a perspective cube on a Compose Canvas that spins slowly and tumbles
 * through extra turns whenever a new positive roll value arrives. Die3D turns two animated values
 * into three rotation angles for drawDie. drawDie rotates each face's centre and in-plane axes,
 * drops faces pointing away, and paints the rest far to near with a lit cream body, darker rim and
 * pips.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.unit.Dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import live.lifedice.app.ui.theme.LD

private val DIE_INK = Color(0xFF1B1715)

private val DIE_RED = Color(0xFFB6402C)

/**
 * Normalised so its dot product with a unit face normal stays within -1..1; the raw vector has
 * length about 1.074.
 */
private val LIGHT = norm(V3(-0.5f, 0.72f, 0.62f))

/**
 * Each face's right × up gives its outward normal, e.g. face 6: (-1,0,0)×(0,1,0) = (0,0,-1);
 * opposite faces sum to seven.
 */
private val FACES = listOf(
    Face(1, V3(0f, 0f, .5f), V3(1f, 0f, 0f), V3(0f, 1f, 0f)),

    Face(6, V3(0f, 0f, -.5f), V3(-1f, 0f, 0f), V3(0f, 1f, 0f)),

    Face(2, V3(.5f, 0f, 0f), V3(0f, 0f, -1f), V3(0f, 1f, 0f)),

    Face(5, V3(-.5f, 0f, 0f), V3(0f, 0f, 1f), V3(0f, 1f, 0f)),

    Face(3, V3(0f, .5f, 0f), V3(1f, 0f, 0f), V3(0f, 0f, -1f)),

    Face(4, V3(0f, -.5f, 0f), V3(1f, 0f, 0f), V3(0f, 0f, 1f))
)

// Pip positions along a face's axis, as fractions of the face width
private val pipCoords = floatArrayOf(0.27f, 0.5f, 0.73f)

/**
 * Pairs are (column along right, row along up) indexing pipCoords, so 2 to 2 sits at (+0.23,
 * +0.23) from the face centre.
 */
private val PIPS: Map<Int, List<Pair<Int, Int>>> = mapOf(
    1 to listOf(1 to 1),
    2 to listOf(0 to 0, 2 to 2),
    3 to listOf(0 to 0, 1 to 1, 2 to 2),
    4 to listOf(0 to 0, 2 to 0, 0 to 2, 2 to 2),
    5 to listOf(0 to 0, 2 to 0, 1 to 1, 0 to 2, 2 to 2),
    6 to listOf(0 to 0, 2 to 0, 0 to 1, 2 to 1, 0 to 2, 2 to 2)
)


// Rotates around the x axis, then y, then z
private fun rotate(v: V3, ax: Float, ay: Float, az: Float): V3 {
    var x = v.x; var y = v.y; var z = v.z
    val y1 = y * cos(ax) - z * sin(ax)
    val z1 = y * sin(ax) + z * cos(ax)
    y = y1; z = z1
    val x1 = x * cos(ay) + z * sin(ay)
    val z2 = -x * sin(ay) + z * cos(ay)
    x = x1; z = z2
    val x2 = x * cos(az) - y * sin(az)
    val y2 = x * sin(az) + y * cos(az)
    return V3(x2, y2, z)
}

private fun cross(a: V3, b: V3): V3 =
    V3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x)

private fun norm(v: V3): V3 {
    val len = sqrt(v.x * v.x + v.y * v.y + v.z * v.z)
    // Near-zero vectors come back unscaled instead of being divided by an almost-zero length.
    return if (len < 1e-5f) v else V3(v.x / len, v.y / len, v.z / len)
}


/**
 * With b = 1.06, red and green clamp to 1 while blue becomes about 0.98.
 */
private fun cream(b: Float): Color = Color(
    red = (1.0f * b).coerceIn(0f, 1f),
    green = (0.972f * b).coerceIn(0f, 1f),
    blue = (0.925f * b).coerceIn(0f, 1f)
)

@Composable
fun Die3D(size: Dp, roll: Int, modifier: Modifier = Modifier) {
    val infinite = rememberInfiniteTransition(label = "idle")
    // A full 2π turn every 18 s, restarting at 0, so the wrap is seamless.
    val phase by infinite.animateFloat(
        initialValue = 0f,
        targetValue = (2 * Math.PI).toFloat(),
        animationSpec = infiniteRepeatable(tween(18000, easing = LinearEasing)),
        label = "spin"
    )
    val tumble = remember { Animatable(0f) }
    // A roll change mid-tumble cancels this run, and snapTo(0) replays from the start; zero or
    // negative rolls never tumble.
    LaunchedEffect(roll) {
        if (roll <= 0) return@LaunchedEffect
        tumble.snapTo(0f)
        tumble.animateTo(1f, tween(900, easing = FastOutSlowInEasing))
    }
    Canvas(modifier.size(size)) {
        // tumble stays at 1 after a roll, so 3π on y and π/2 on z remain in the resting pose,
        // while 4π on x returns to start.
        val s = tumble.value
        val ax = -0.42f + s * (4f * PI).toFloat()
        val ay = phase + 0.62f + s * (3f * PI).toFloat()
        val az = s * (PI / 2).toFloat()
        drawDie(this, ax, ay, az)
    }
}

private fun drawDie(scope: DrawScope, ax: Float, ay: Float, az: Float) = with(scope) {
    val cx = size.width / 2f
    val cy = size.height / 2f
    // Camera distance for the perspective projection
    val f = 3.6f
    // A face centre at depth zero projects 0.5 × 0.42 = 0.21 of the smaller side from the middle.
    val scale = 0.42f * minOf(size.width, size.height)

    // Flattened shadow below the die
    val sr = 0.42f * minOf(size.width, size.height)
    // Squashing y by 0.42 about the shadow centre turns the circle into an ellipse.
    scale(scaleX = 1f, scaleY = 0.42f, pivot = Offset(cx, cy + 0.34f * minOf(size.width, size.height))) {
        drawCircle(
            brush = Brush.radialGradient(
                listOf(DIE_INK.copy(alpha = 0.20f), Color.Transparent),
                center = Offset(cx, cy + 0.34f * minOf(size.width, size.height)),
                radius = sr
            ),
            radius = sr,
            center = Offset(cx, cy + 0.34f * minOf(size.width, size.height))
        )
    }

    val lr = 0.56f * minOf(size.width, size.height)
    drawCircle(
        brush = Brush.radialGradient(
            listOf(LD.cinnabar.copy(alpha = 0.10f), Color.Transparent),
            center = Offset(cx, cy), radius = lr
        ),
        radius = lr, center = Offset(cx, cy)
    )

    // Keep only faces turned towards the viewer, back to front
    val visible = FACES.mapNotNull { face ->
        val c = rotate(face.c, ax, ay, az)
        val r = rotate(face.r, ax, ay, az)
        val u = rotate(face.u, ax, ay, az)
        // Rotations keep cross products, so n is the rotated outward normal; positive z faces the
        // camera on +z.
        val n = cross(r, u)
        if (n.z > 0.01f) RotatedFace(face.num, c, r, u, n) else null
    }.sortedBy { it.c.z }

    fun proj(v: V3): Offset {
        // Nearer points grow: z = 0 gives p = 1, z = 0.5 gives 3.6/3.1 ≈ 1.16; y is subtracted
        // because canvas y points down.
        val p = f / (f - v.z)
        return Offset(cx + v.x * p * scale, cy - v.y * p * scale)
    }

    fun corner(face: RotatedFace, a: Float, b: Float): Offset = proj(
        V3(
            face.c.x + face.r.x * a + face.u.x * b,
            face.c.y + face.r.y * a + face.u.y * b,
            face.c.z + face.r.z * a + face.u.z * b
        )
    )

    for (face in visible) {
        // Faces turned from the light clamp to s = 0, so shade spans 0.60..1.08 and is capped at
        // 1.06 when drawn.
        val s = (face.n.x * LIGHT.x + face.n.y * LIGHT.y + face.n.z * LIGHT.z)
            .coerceIn(0f, 1f)
        val shade = 0.60f + 0.48f * s

        val body = Path().apply {
            val p = listOf(corner(face, -0.5f, -0.5f), corner(face, 0.5f, -0.5f), corner(face, 0.5f, 0.5f), corner(face, -0.5f, 0.5f))
            moveTo(p[0].x, p[0].y); lineTo(p[1].x, p[1].y); lineTo(p[2].x, p[2].y); lineTo(p[3].x, p[3].y); close()
        }
        // The whole face at 80% shade, then the ±0.4 inner square at full shade, leaves a darker
        // band 0.1 wide on each edge.
        drawPath(path = body, color = cream((1.06f.coerceAtMost(shade)) * 0.80f))

        drawPath(path = body, color = DIE_INK.copy(alpha = 0.10f), style = Stroke(width = 0.008f * minOf(size.width, size.height)))

        val inner = Path().apply {
            val p = listOf(corner(face, -0.4f, -0.4f), corner(face, 0.4f, -0.4f), corner(face, 0.4f, 0.4f), corner(face, -0.4f, 0.4f))
            moveTo(p[0].x, p[0].y); lineTo(p[1].x, p[1].y); lineTo(p[2].x, p[2].y); lineTo(p[3].x, p[3].y); close()
        }
        drawPath(inner, cream((1.06f.coerceAtMost(shade)) * 1.0f))

        val pips = PIPS[face.num] ?: emptyList()
        for ((ti, ui) in pips) {
            val t = pipCoords[ti] - 0.5f
            val uu = pipCoords[ui] - 0.5f
            val w = V3(
                face.c.x + face.r.x * t + face.u.x * uu,
                face.c.y + face.r.y * t + face.u.y * uu,
                face.c.z + face.r.z * t + face.u.z * uu
            )
            // The perspective factor proj uses, so pips shrink with distance like their face.
            val p = f / (f - w.z)
            // The centre pip is drawn red
            val isCentre = ti == 1 && ui == 1

            // Faces 1, 3 and 5 contain the (1,1) pip and show one red pip; even faces are all ink.
            drawCircle(
                center = proj(w),
                radius = 0.072f * p * scale,
                color = if (isCentre) DIE_RED else DIE_INK
            )
        }
    }
}
