/*
 * Renders the body of a bottom sheet that asks the user to commit to one daily task, and on
 * confirmation calls selectTask in the caller's coroutine scope. The sheet keeps no state of its
 * own. Every flag and result lives in MutableState holders owned by the caller. The confirming
 * flag blocks double submission. Clearing confirmTask closes the sheet. The locked and sealedQuest
 * holders receive a successful result, and err or confirmPaywall carry the two failure paths. All
 * text switches between English and Chinese on the en flag.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import live.lifedice.app.data.DailyTask
import live.lifedice.app.data.Session
import live.lifedice.app.data.TaskSelection
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/** Bottom sheet · lock the chosen task as today's quest? */
@Composable
internal fun ColumnScope.ConfirmChoseSheet(
    task: DailyTask,
    en: Boolean,
    now: MutableLongState,
    scope: CoroutineScope,
    session: Session,
    locked: MutableState<TaskSelection?>,
    sealedQuest: MutableState<Boolean>,
    haptic: HapticFeedback,
    onQuestLocked: () -> Unit,
    confirming: MutableState<Boolean>,
    confirmTask: MutableState<DailyTask?>,
    err: MutableState<String?>,
    confirmPaywall: MutableState<Boolean>,
) {
    // A task with no stars counts as zero stars. Only the resulting rarity's border colour is
    // used, as a faint fill and a stronger outline on the icon chip.
    val rarity = qRarity(task.stars ?: 0)

    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 22.dp)
            .padding(bottom = 26.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // task icon chip
        Box(
            Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(rarity.border.copy(alpha = 0.12f))
                .border(0.75.dp, rarity.border.copy(alpha = 0.45f), RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center,
        ) { Text(task.icon ?: "◆", fontSize = 24.sp) }

        Text(
            if (en) "Lock “${task.name ?: ""}” as today’s quest?"
            else "确认选择「${task.name ?: ""}」?",
            color = LD.ink, fontSize = 20.sp,
            fontFamily = serif, fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        Text(
            if (en) "Once chosen, today can’t be changed."
            else "一经选定不可撤销,今日不能再选其他任务",
            color = LD.cinnabar, fontSize = 13.sp, textAlign = TextAlign.Center,
        )
        // Reading now.longValue here subscribes this composable to that state. Each time the
        // caller updates the clock, the reset countdown recomposes.
        Text(
            (if (en) "resets in " else "距刷新 ") + resetHHMMSS(now.longValue),
            color = LD.inkMute, fontSize = 11.sp,
        )

        Row(
            Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // This button only clears confirmTask, which closes the sheet. It does nothing while a
            // lock request is in flight, so the sheet cannot be backed out of mid-request from
            // here.
            Text(
                if (en) "Reconsider" else "再想想",
                color = LD.inkSoft, fontSize = 15.sp, fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(13.dp))
                    .border(1.dp, LD.inkLine, RoundedCornerShape(13.dp))
                    .pressable(onClick = { if (!confirming.value) confirmTask.value = null })
                    .padding(vertical = 14.dp),
            )
            // The lock button's click handler returns early if confirming is already set.
            // Otherwise it sets confirming, clears any earlier error and launches the request. The
            // finally block resets confirming on both success and failure, which also swaps this
            // label back.
            Text(
                if (confirming.value) {
                    if (en) "Locking…" else "锁定中…"
                } else {
                    if (en) "Lock it in" else "落子无悔 · 锁定"
                },
                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(13.dp))
                    .background(Brush.verticalGradient(listOf(LD.cinnabar, LD.cinnabarDeep)))
                    .pressable(onClick = {
                        if (confirming.value) return@pressable
                        confirming.value = true; err.value = null
                        scope.launch {
                            // Ordering matters on success: the selection is stored and the quest
                            // sealed before the sheet closes and onQuestLocked runs, so the
                            // callback sees updated state. If selectTask throws, none of these
                            // steps run.
                            try {
                                locked.value = selectTask(session, task)
                                sealedQuest.value = true
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                confirmTask.value = null
                                onQuestLocked()
                            } catch (e: Exception) {
                                // A null exception message becomes an empty string. In that case
                                // err is set to "" rather than left null.
                                val msg = e.message.orEmpty()
                                // Failures are sorted only by the text of the message. For
                                // example, a message like "HTTP 409 free_cap" closes the sheet and
                                // raises the paywall flag. Any other message stays in the open
                                // sheet through err.
                                if (msg.contains("409") || msg.contains("free_cap")) {
                                    // selection limit reached: offer the paywall instead
                                    confirmTask.value = null
                                    confirmPaywall.value = true
                                } else {
                                    err.value = msg
                                }
                            } finally { confirming.value = false }
                        }
                    })
                    .padding(vertical = 14.dp),
            )
        }
    }
}
