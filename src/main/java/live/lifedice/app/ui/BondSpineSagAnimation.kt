/*
 * Springs sag toward 7f with a damping ratio below 1, so the value overshoots and bounces before
 * it settles; the call suspends until then.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun BondSpineSagAnimation(sag: Animatable<Float, AnimationVector1D>) {
    sag.animateTo(7f, spring(dampingRatio = 0.62f, stiffness = 500f))
}
