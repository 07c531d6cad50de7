/*
 * Suspends while spin tweens 360 units past its current value over 500ms.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

/** Mirrors easeOut tween 500ms → +360 */
internal suspend fun castDieSpinBy360(spin: Animatable<Float, AnimationVector1D>) {
    // Starting from 150, the target is 510, and this curve covers most of that distance early.
    spin.animateTo(
        spin.value + 360f,
        tween(durationMillis = 500, easing = CubicBezierEasing(0.30f, 0.70f, 0.40f, 1.0f))
    )
}
