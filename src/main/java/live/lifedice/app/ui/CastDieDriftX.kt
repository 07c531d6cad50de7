/*
 * Suspends while the horizontal offset tweens to the absolute drift value.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** 250ms tween with the default easing */
internal suspend fun castDieDriftX(
    xOff: Animatable<Float, AnimationVector1D>,
    drift: Float
) {
    // Starting another animation on xOff cancels this one, and this call then throws
    // CancellationException.
    xOff.animateTo(drift, tween(durationMillis = 250))
}
