/*
 * Calls throwCast once with all twenty-three arguments unchanged and suspends until it returns, so
 * the coroutine running this function waits for that call.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlinx.coroutines.CoroutineScope
import live.lifedice.app.data.CastResponse

// Hands the cast screen's state over to throwCast.
private suspend fun runThrowCast(
    token: String,
    onNeedsChart: () -> Unit,
    onCastDone: () -> Unit,
    haptic: HapticFeedback,
    casting: MutableState<Boolean>,
    error: MutableState<String?>,
    limitHit: MutableState<Boolean>,
    litIdx: MutableState<Int>,
    stepped: MutableState<Set<Int>>,
    trail: MutableState<List<Int>>,
    mTian: MutableState<Int>,
    mDi: MutableState<Int>,
    mRen: MutableState<Int>,
    finalIdx: MutableState<Int>,
    settled: MutableIntState,
    diceMode: MutableState<DieMode>,
    domain: MutableState<String>,
    payload: MutableState<CastResponse?>,
    stage: MutableState<String>,
    dice: MutableState<List<Int>>,
    scope: CoroutineScope,
    sealedIn: MutableState<Boolean>,
    confetti: MutableIntState,
) {
    // Order follows the declaration above; litIdx, mTian, mDi, mRen and finalIdx share
    // MutableState<Int>, so swapping any two still compiles, and the list must stay aligned with
    // throwCast's own parameter order.
    throwCast(
        token, onNeedsChart, onCastDone, haptic, casting, error, limitHit, litIdx, stepped, trail,
        mTian, mDi, mRen, finalIdx, settled, diceMode, domain, payload, stage, dice, scope, sealedIn, confetti,
    )
}
