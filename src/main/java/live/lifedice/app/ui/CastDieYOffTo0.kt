/*
 * Springs the vertical offset back to 0, suspending until it settles.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/** Mirrors spring(0.56, 300) → springs to 0 */
internal suspend fun castDieYOffTo0(yOff: Animatable<Float, AnimationVector1D>) {
    // Damping of 0.56 gives a bigger rebound than the 0.7 used for xOff.
    yOff.animateTo(0.0f, spring(dampingRatio = 0.56f, stiffness = 300f))
}
