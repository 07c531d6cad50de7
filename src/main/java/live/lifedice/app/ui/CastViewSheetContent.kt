/*
 * Shows PaywallSheet for the given session and source string, and connects the sheet's dismissal
 * back to the cast flow. Like the cast button, it holds no state of its own. The dismiss callback
 * clears the caller's paywallFrom and then launches castViewSheetJob on scope with the
 * caller-owned cast states, so the job's writes reach every reader of those states.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import live.lifedice.app.data.CastResponse
import live.lifedice.app.data.Session

class CastViewSheetContent(
    private val session: Session,
    private val from: String,
    private val scope: CoroutineScope,
    private val token: String,
    private val onNeedsChart: () -> Unit,
    private val haptic: HapticFeedback,
    private val paywallFrom: MutableState<String?>,
    private val payload: MutableState<CastResponse?>,
    private val dice: MutableState<List<Int>>,
    private val domain: MutableState<String>,
    private val stepped: MutableState<Set<Int>>,
    private val mTian: MutableState<Int>,
    private val mDi: MutableState<Int>,
    private val mRen: MutableState<Int>,
    private val finalIdx: MutableState<Int>,
    private val litIdx: MutableState<Int>,
    private val trail: MutableState<List<Int>>,
    private val diceMode: MutableState<DieMode>,
    private val stage: MutableState<String>,
    private val sealedIn: MutableState<Boolean>,
    private val confetti: MutableIntState,
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        sheetScope: ColumnScope,
    ) {
        // Dismissing the paywall clears its source and starts the follow-up job.
        val onDismiss: () -> Unit = { paywallFrom.value = null; scope.launch {
            // This call is positional, so its order must track castViewSheetJob's parameters.
            // mTian, mDi, mRen, finalIdx and litIdx are all MutableState<Int>, so a swap among
            // them would compile without error. Because paywallFrom is cleared before launch, that
            // reset does not wait on the job.
            castViewSheetJob(
            token,
            onNeedsChart,
            payload,
            dice,
            domain,
            stepped,
            mTian,
            mDi,
            mRen,
            finalIdx,
            litIdx,
            trail,
            diceMode,
            stage,
            scope,
            sealedIn,
            haptic,
            confetti,
            error
            ) } }
        // onDismiss is rebuilt on every recomposition and handed to the sheet along with session
        // and from.
        PaywallSheet(
            session,
            from,
            onDismiss,
        )
    }
}
