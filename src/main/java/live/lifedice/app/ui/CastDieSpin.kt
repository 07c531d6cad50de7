package live.lifedice.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import kotlin.jvm.internal.Ref

// The landing spin: tumble to [target] via a spring.
internal suspend fun castDieSpin(spin: Animatable<Float, AnimationVector1D>, target: Ref.FloatRef) {
    // target.element is read once here, so later writes to it do not redirect this spring.
    spin.animateTo(
        targetValue = target.element,
        animationSpec = spring(
            dampingRatio = 0.56f,
            stiffness = 170f,
        ),
    )
}
