/*
 * Chooses a source tag from isList and wraps onUnlocked so that PaywallSheet's unlock first hides
 * the sheet.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import live.lifedice.app.data.Session

/** Bottom-sheet content showing the paywall; closes the sheet before reporting an unlock. */
@Composable
private fun ColumnScope.PaywallSheetContent(
    session: Session,
    isList: Boolean,
    onUnlocked: () -> Unit,
    paywallOpen: MutableState<Boolean>,
) {
    // The tag tells PaywallSheet which screen opened it: the list passes one value, any other
    // caller the form value.
    val paywallSource = if (isList) "bonds_sample" else "compat_form"
    // remember keyed on onUnlocked keeps one wrapper across recompositions; paywallOpen is not a
    // key, so the first captured state object stays in use.
    PaywallSheet(
        session = session,
        from = paywallSource,
        onUnlocked = remember(onUnlocked) {
            {
                paywallOpen.value = false
                onUnlocked()
            }
        },
    )
}
