/*
 * Runs the bond reveal once, on first composition. First the crests show and the spine starts
 * drawing. After a fixed pause the bond ties with a long-press haptic, and then the sag spring and
 * the score count-up run side by side. Both child launches use the effect's scope, so when the
 * effect leaves composition, everything still running is cancelled.
 */
package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
internal fun BondSpineSequence(
    animate: Boolean,
    haptic: HapticFeedback,
    count: Animatable<Float, AnimationVector1D>,
    score: Int,
    crestsIn: MutableState<Boolean>,
    drawn: Animatable<Float, AnimationVector1D>,
    tied: MutableState<Boolean>,
    sag: Animatable<Float, AnimationVector1D>,
) {
    LaunchedEffect(Unit) {
        // When animate is false, none of the flags or animatables are touched, so they keep the
        // values the caller gave them.
        if (!animate) return@LaunchedEffect
        crestsIn.value = true
        // Launched as a child so the draw runs while the delay below counts from the same start.
        launch { BondSpineDrawnAnimation(drawn) }
        // Wait until the line is drawn before tying the bond.
        delay(1050)
        tied.value = true
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        launch { BondSpineSagAnimation(sag) }
        // Counts from count's current value up to score over 650 ms, at the same time as the
        // launched sag spring.
        count.animateTo(score.toFloat(), tween(650, easing = FastOutSlowInEasing))
    }
}
