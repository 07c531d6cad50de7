/*
 * Forwards all of its arguments, unchanged and in the same order, to throwCast. It adds no logic
 * of its own, so the cast sequence itself lives in throwCast. Its parameter list has to stay in
 * step with both CastViewButton's call and throwCast's signature.
 */
package live.lifedice.app.ui

import kotlinx.coroutines.CoroutineScope
import live.lifedice.app.data.CastResponse
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback

// Coroutine body launched by the cast button.
suspend fun castViewThrowJob(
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
    // Arguments are passed positionally, and several of them share the MutableState<Int> type. A
    // reordering on either side would still compile but would route values into the wrong state.
    throwCast(
        token,
        onNeedsChart,
        onCastDone,
        haptic,
        casting,
        error,
        limitHit,
        litIdx,
        stepped,
        trail,
        mTian,
        mDi,
        mRen,
        finalIdx,
        settled,
        diceMode,
        domain,
        payload,
        stage,
        dice,
        scope,
        sealedIn,
        confetti
    )
}
