/*
 * Renders the body of the note-editing sheet as a callable class. The constructor takes the
 * language flag, the friend, its id, a coroutine scope, the session and four MutableState holders
 * from the caller, and invoke() only reads and writes those holders. The input field edits
 * noteText, and the save button reads busy both to choose its label and to block repeat taps. On a
 * valid tap the button hands every holder to FriendNoteSaver inside the caller's scope.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import live.lifedice.app.data.GuirenFriend
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/**
 * 合盘「备注」sheet 的内容：标题、说明、备注输入框与保存按钮。
 * 保存仅在未保存中且 `fid` 为正时触发。
 */
internal class SynastryNoteBody(
    private val en: Boolean,
    private val friend: GuirenFriend,
    private val fid: Int?,
    private val scope: CoroutineScope,
    private val session: Session,
    private val onChanged: () -> Unit,
    private val noteText: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val note: MutableState<String?>,
    private val noteOpen: MutableState<Boolean>,
) {
    /**
     * Declared as operator invoke, so an instance is called like a composable function, for
     * example SynastryNoteBody(...)() inside a sheet.
     */
    @Composable
    operator fun invoke() {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 22.dp)
                .padding(bottom = 26.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // A null friend name becomes an empty string, so the English title reads "Note for "
            // with nothing after it.
            Text(
                if (en) "Note for ${friend.name.orEmpty()}"
                else "给「${friend.name.orEmpty()}」加备注",
                color = LD.ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif,
            )
            Text(
                if (en) "Only you can see it — so you still know who's who after a rename."
                else "只有你看得见 —— 对方改名了你也认得出是谁。",
                color = LD.inkMute, fontSize = 12.sp,
            )
            // Each edit writes straight into noteText. The separate note state is only passed on
            // to FriendNoteSaver.
            FormField(if (en) "Note" else "备注", null,
                if (en) "e.g. college roommate" else "如:大学室友", value = noteText.value) { noteText.value = it }
            // Because busy is MutableState read during composition, the label switches between
            // Save and Saving… whenever the saver changes busy.
            Text(
                if (busy.value) (if (en) "Saving…" else "保存中…") else (if (en) "Save" else "保存"),
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Brush.verticalGradient(listOf(LD.cinnabar, LD.cinnabarDeep)))
                    .pressable {
                        // Taps are ignored while a save runs, when fid is null, or when fid is
                        // zero or negative; for example, fid = 0 does nothing and leaves busy
                        // false.
                        if (!busy.value && fid != null && fid > 0) {
                            // busy is set synchronously inside the tap handler, before the
                            // coroutine starts, so a second quick tap already sees true and is
                            // dropped.
                            busy.value = true
                            // FriendNoteSaver is invoked with the launched coroutine's own scope
                            // (this) rather than the outer scope field.
                            scope.launch {
                                // This body never sets busy back to false, so clearing it is left
                                // to FriendNoteSaver.
                                FriendNoteSaver(fid, session, onChanged, noteText, note, noteOpen, busy)(this)
                            }
                        }
                    }
                    .padding(vertical = 13.dp),
                color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
        }
    }
}
