/*
 * Springs the horizontal offset back to 0, suspending until it settles.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/** Mirrors spring(0.7, 300) → springs to 0 */
internal suspend fun castDieXOffTo0(xOff: Animatable<Float, AnimationVector1D>) {
    // The spring is underdamped, so the offset can swing past 0 before it rests.
    xOff.animateTo(0.0f, spring(dampingRatio = 0.7f, stiffness = 300f))
}
