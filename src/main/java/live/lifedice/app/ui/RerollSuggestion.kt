/*
 * Fetches a new suggestion, then ends the reroll state.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableState

private suspend fun rerollSuggestion(
    suggested: MutableState<String>,
    rerolling: MutableState<Boolean>,
    fetchSuggestion: suspend () -> String?,
) {
    // A null result keeps the current suggestion unchanged.
    fetchSuggestion()?.let { suggested.value = it }
    rerolling.value = false
}
