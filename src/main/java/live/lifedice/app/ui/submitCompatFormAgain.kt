package live.lifedice.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import live.lifedice.app.data.CompatHistoryItem
import live.lifedice.app.data.CompatResponse
import live.lifedice.app.data.Session

/**
 * Makes exactly the same call as submitCompatForm, also with reset = false, so the two entry
 * points currently behave the same.
 */
suspend fun submitCompatFormAgain(session: Session, onSaved: () -> Unit, en: Boolean, saving: MutableState<Boolean>, submitting: MutableState<Boolean>, error: MutableState<String>, hourId: MutableIntState, year: MutableIntState, month: MutableIntState, day: MutableIntState, male: MutableState<Boolean>, name: MutableState<String>, paywallOpen: MutableState<Boolean>, result: MutableState<CompatResponse?>, history: MutableState<List<CompatHistoryItem>>) {
    compatFormSheetSubmit(session, onSaved, en, saving, submitting, error, hourId, year, month, day, male, name, paywallOpen, result, history, reset = false)
}
