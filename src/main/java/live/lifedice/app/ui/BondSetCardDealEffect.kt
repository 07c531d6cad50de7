/*
 * Sets the shared dealt flag to true once, on first composition; because the key is Unit,
 * recomposition never runs it again.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

@Composable
internal fun BondSetCardDealEffect(dealt: MutableState<Boolean>) {
    LaunchedEffect(Unit) {
        dealt.value = true
    }
}
