/*
 * Renders a text button that, when tapped, closes the solemn confirmation prompt and launches
 * castViewThrowJob with every piece of cast state it was given. The class keeps no state of its
 * own. Each MutableState and MutableIntState belongs to the caller, so whatever the job writes
 * appears wherever those states are read. Its caption comes from CastViewButtonLabel, using the
 * same en flag.
 */
package live.lifedice.app.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import live.lifedice.app.data.CastResponse

class CastViewButton(
    private val scope: CoroutineScope,
    private val token: String,
    private val onNeedsChart: () -> Unit,
    private val haptic: HapticFeedback,
    private val onCastDone: () -> Unit,
    private val solemnAsk: MutableState<Boolean>,
    private val casting: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val limitHit: MutableState<Boolean>,
    private val litIdx: MutableState<Int>,
    private val stepped: MutableState<Set<Int>>,
    private val trail: MutableState<List<Int>>,
    private val mTian: MutableState<Int>,
    private val mDi: MutableState<Int>,
    private val mRen: MutableState<Int>,
    private val finalIdx: MutableState<Int>,
    private val settled: MutableIntState,
    private val diceMode: MutableState<DieMode>,
    private val domain: MutableState<String>,
    private val payload: MutableState<CastResponse?>,
    private val stage: MutableState<String>,
    private val dice: MutableState<List<Int>>,
    private val sealedIn: MutableState<Boolean>,
    private val confetti: MutableIntState,
    private val en: Boolean,
) {
    @Composable
    operator fun invoke() {
        // The prompt flag is written synchronously in the click handler, before launch returns, so
        // the prompt is hidden even while the job is still suspended.
        TextButton(onClick = {
            // Close the solemn prompt, then cast.
            solemnAsk.value = false
            scope.launch {
            // Arguments are positional and must follow castViewThrowJob's parameter order. mTian,
            // mDi, mRen and finalIdx share one type, so swapping two of them would compile yet
            // feed the wrong state. The scope that launches the job is also passed into it.
            castViewThrowJob(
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
            ) } },
            content = @Composable {
            // A new label instance is built on each recomposition and is given TextButton's
            // RowScope receiver as its argument.
            CastViewButtonLabel(en)(this)
            },
        )
    }
}
