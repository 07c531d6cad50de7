/*
 * Waits 280 ms, then animates drawn to 1f over 850 ms, and returns only once the animation
 * finishes or is cancelled.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

// Draws the spine line after a short pause.
internal suspend fun BondSpineDrawnAnimation(drawn: Animatable<Float, AnimationVector1D>) {
    delay(280)
    // The whole call takes about 280 + 850 = 1130 ms from start to finish.
    drawn.animateTo(1f, tween(850, easing = FastOutSlowInEasing))
}
