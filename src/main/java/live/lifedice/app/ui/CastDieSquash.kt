package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

// One squash-and-stretch bounce cycle: up 5 % then back to rest, with weighted easings.
internal suspend fun castDieSquash(squash: Animatable<Float, AnimationVector1D>) {
    // Each leg runs 250 ms and animateTo suspends until it finishes, so the full cycle takes 500
    // ms.
    squash.animateTo(1.05f, tween(250, easing = CubicBezierEasing(0.25f, 0.6f, 0.45f, 1.0f)))
    squash.animateTo(1.0f, tween(250, easing = CubicBezierEasing(0.55f, 0.06f, 0.75f, 0.45f)))
}
