/*
 * Springs squash back to 1.0, suspending until it settles.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/** Mirrors spring(0.56, 300) */
internal suspend fun castDieSquashTo1(squash: Animatable<Float, AnimationVector1D>) {
    // This spring is softer and bouncier than the 800-stiffness squash to 0.93.
    squash.animateTo(1.0f, spring(dampingRatio = 0.56f, stiffness = 300f))
}
