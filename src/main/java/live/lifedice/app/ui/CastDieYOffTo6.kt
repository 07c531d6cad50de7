/*
 * Springs the vertical offset to 6, suspending until it settles.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/** Mirrors spring(0.7, 800) → springs to 6 */
internal suspend fun castDieYOffTo6(yOff: Animatable<Float, AnimationVector1D>) {
    // Stiffness 800 makes this settle faster than the 300-stiffness return to 0.
    yOff.animateTo(6.0f, spring(dampingRatio = 0.7f, stiffness = 800f))
}
