/*
 * Submits the compatibility form by passing to compatFormSheetSubmit every piece of shared Compose
 * state it is given, unchanged. That covers the form fields, the saving and submitting flags, the
 * error text, the paywall flag, the result and the history.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import live.lifedice.app.data.CompatHistoryItem
import live.lifedice.app.data.CompatResponse
import live.lifedice.app.data.Session

suspend fun submitCompatForm(session: Session, onSaved: () -> Unit, en: Boolean, saving: MutableState<Boolean>, submitting: MutableState<Boolean>, error: MutableState<String>, hourId: MutableIntState, year: MutableIntState, month: MutableIntState, day: MutableIntState, male: MutableState<Boolean>, name: MutableState<String>, paywallOpen: MutableState<Boolean>, result: MutableState<CompatResponse?>, history: MutableState<List<CompatHistoryItem>>) {
    // Passing reset = false is the only difference from submitCompatFormReset, which takes the
    // same parameters.
    compatFormSheetSubmit(session, onSaved, en, saving, submitting, error, hourId, year, month, day, male, name, paywallOpen, result, history, reset = false)
}
