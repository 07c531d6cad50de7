/*
 * Springs squash to 0.93, suspending until it settles.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/** Mirrors spring(0.7, 800) */
internal suspend fun castDieSquashTo093(squash: Animatable<Float, AnimationVector1D>) {
    // Damping below 1 lets the value overshoot past 0.93 before settling.
    squash.animateTo(0.93f, spring(dampingRatio = 0.7f, stiffness = 800f))
}
