/*
 * Passes the cast screen's state holders, callback, coroutine scope, haptics and confetti counter
 * straight to castViewSheetJob, adding no logic of its own.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlinx.coroutines.CoroutineScope
import live.lifedice.app.data.CastResponse

/**
 * All nineteen parameters reach the callee unchanged and in this order.
 */
private suspend fun runCastLoad(
    token: String,
    onNeedsChart: () -> Unit,
    payload: MutableState<CastResponse?>,
    dice: MutableState<List<Int>>,
    domain: MutableState<String>,
    stepped: MutableState<Set<Int>>,
    mTian: MutableState<Int>,
    mDi: MutableState<Int>,
    mRen: MutableState<Int>,
    finalIdx: MutableState<Int>,
    litIdx: MutableState<Int>,
    trail: MutableState<List<Int>>,
    diceMode: MutableState<DieMode>,
    stage: MutableState<String>,
    scope: CoroutineScope,
    sealedIn: MutableState<Boolean>,
    haptic: HapticFeedback,
    confetti: MutableIntState,
    error: MutableState<String?>,
) {
    // Arguments are positional, and mTian, mDi, mRen, finalIdx and litIdx all share
    // MutableState<Int>, so a swap still compiles; keep this order matching castViewSheetJob's.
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
        error,
    )
}
