/*
 * Dismisses a removal confirmation by setting the shared flag to false, with the label language
 * chosen by en.
 */
package live.lifedice.app.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun CancelButton(removeConfirm: MutableState<Boolean>, en: Boolean) {
    TextButton(
        onClick = {
            removeConfirm.value = false
        },
    ) { CancelLabel(en) }
}
