/*
 * Suspends while spin tweens 150 units past its current value.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

/** Mirrors easeIn tween 260ms → +150 */
internal suspend fun castDieSpinBy150(spin: Animatable<Float, AnimationVector1D>) {
    // The target is read at call time, so a spin caught at 40 ends at 190.
    spin.animateTo(
        spin.value + 150f,
        tween(durationMillis = 260, easing = CubicBezierEasing(0.62f, 0.05f, 0.82f, 0.45f))
    )
}
