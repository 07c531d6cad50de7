package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

// The landing spin: tumble to [target] via a spring.
internal suspend fun castDieSpin(spin: Animatable<Float, AnimationVector1D>, target: Float) {
    spin.animateTo(
        targetValue = target,
        animationSpec = spring(
            dampingRatio = 0.56f,
            stiffness = 170f,
        ),
    )
}
