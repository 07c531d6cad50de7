/*
 * Two back-to-back 250 ms tweens move one die's offset, and the call suspends until both finish,
 * roughly 500 ms in all.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

// A per-die hop: up to -hopH then settle at -0.5.
internal suspend fun castDieHop(yOff: Animatable<Float, AnimationVector1D>, hopH: Float) {
    // Fast-start, gentle-finish curve for the rise.
    yOff.animateTo(-hopH, tween(250, easing = CubicBezierEasing(0.25f, 0.6f, 0.45f, 1.0f)))
    // Slow-start curve that accelerates toward -0.5.
    yOff.animateTo(-0.5f, tween(250, easing = CubicBezierEasing(0.55f, 0.06f, 0.75f, 0.45f)))
}
