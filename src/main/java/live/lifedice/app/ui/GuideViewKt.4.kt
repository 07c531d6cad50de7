package live.lifedice.app.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

// Seal-break overlay: cracks the seal, lifts the overlay away and then reports completion.
@Composable
private fun SealBreakOverlay(color: Color, text: String, onDone: () -> Unit) {
    var cracked by remember { mutableStateOf(false) }
    var lifted by remember { mutableStateOf(false) }
    val haptic = LocalHapticFeedback.current
    // Keyed on Unit, so the sequence runs once while the overlay stays composed, and recomposition
    // does not restart it.
    LaunchedEffect(Unit) {
        delay(500L)
        cracked = true
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        delay(650L)
        // onDone runs as soon as the lift starts, 1150 ms after entry, while the 420 ms fade is
        // still running.
        lifted = true
        onDone()
    }
    // A damping ratio below 1 can overshoot slightly past 1, which pushes the seal alpha below
    // zero for a moment.
    val crackProgress by animateFloatAsState(
        if (cracked) 1f else 0f,
        spring(dampingRatio = 0.8f, stiffness = 200f),
        label = "crack"
    )
    val liftProgress by animateFloatAsState(
        if (!lifted) 0f else 1f,
        tween(420),
        label = "lift"
    )
    Box(
        Modifier
            .fillMaxSize()
            .graphicsLayer {
                alpha = 1f - liftProgress
                scaleX = liftProgress * 0.08f + 1f
                scaleY = liftProgress * 0.08f + 1f
                // translationY is in pixels, so density converts it. At full lift the overlay is
                // 8% larger, 40 dp higher and fully transparent.
                translationY = density * -40f * liftProgress
            }
            .background(LD.paper),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(Modifier.size(150.dp), contentAlignment = Alignment.Center) {
                if (cracked) {
                    // This line is composed only after the crack and fades in to at most 0.9
                    // alpha.
                    Box(
                        Modifier
                            .size(3.dp, 88.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(Brush.verticalGradient(listOf(LD.goldLit, LD.gold, LD.goldDark)))
                            .graphicsLayer { alpha = crackProgress * 0.9f }
                    )
                }
                // The seal splits into two halves that drift apart and fade out.
                Canvas(Modifier.fillMaxSize()) {
                    val sealSize = 96f * density
                    val mid = Offset(size.width / 2f, size.height / 2f)
                    // At full progress each half moves 52.8 dp sideways and 48 dp down from a 96
                    // dp seal.
                    val spread = crackProgress * sealSize * 0.55f
                    val drop = crackProgress * sealSize * 0.5f
                    val sealAlpha = 1f - crackProgress
                    // Skips drawing once the seal is nearly invisible, including when spring
                    // overshoot makes the alpha negative.
                    if (sealAlpha > 0.01f) {
                        val brush = Brush.verticalGradient(listOf(LD.cinnabar, LD.cinnabarDeep))
                        val half = sealSize / 2
                        // Angles run clockwise from three o'clock. Starting at 90° and sweeping
                        // 180° with the centre included gives the filled left half-disc, and 270°
                        // gives the right.
                        drawArc(
                            brush,
                            90f,
                            180f,
                            true,
                            topLeft = Offset(mid.x - half - spread, mid.y - half + drop),
                            size = Size(sealSize, sealSize),
                            alpha = sealAlpha
                        )
                        drawArc(
                            Brush.verticalGradient(listOf(LD.cinnabar, LD.cinnabarDeep)),
                            270f,
                            180f,
                            true,
                            topLeft = Offset(mid.x - half + spread, mid.y - half + drop),
                            size = Size(sealSize, sealSize),
                            alpha = sealAlpha
                        )
                    }
                }
                Text(
                    text,
                    modifier = Modifier.graphicsLayer {
                        alpha = 1f - crackProgress
                        // The label grows to 1.5× and rises 12 dp as it fades.
                        scaleX = crackProgress * 0.5f + 1f
                        scaleY = crackProgress * 0.5f + 1f
                        translationY = density * -12f * crackProgress
                    },
                    color = LD.paperHi,
                    fontSize = 40.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = serif
                )
            }
            Text(
                "\u542f \u5377",
                modifier = Modifier.graphicsLayer { alpha = (1f - crackProgress) * 0.75f },
                color = LD.inkMute,
                fontSize = 10.5.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 4.sp
            )
        }
    }
}
