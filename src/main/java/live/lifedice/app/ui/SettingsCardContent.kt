/*
 * Draws the settings rows of a card into a Column: a notification toggle, a language switch and
 * delete actions. The toggle's look follows the string in notifState, and its button either asks
 * for the notification permission or hands ctx and notifState to checkNotif. The language row
 * flips the global locale, drops cached content and relaunches config loading on scope. The delete
 * rows only set confirmation flags for other code to read.
 */
package live.lifedice.app.ui

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import live.lifedice.app.data.CharacterMe
import live.lifedice.app.data.L
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.LD

class SettingsCardContent(

    private val en: Boolean,
    private val session: Session,
    private val scope: CoroutineScope,
    private val notifLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val ctx: Context,
    private val notifState: MutableState<String>,
    private val character: MutableState<CharacterMe?>,
    private val confirmDelChar: MutableState<Boolean>,
    private val confirmDelAcct: MutableState<Boolean>
){
    /**
     * Written as a ColumnScope extension, so the caller invokes it from inside a Column.
     */
    @Composable
    operator fun ColumnScope.invoke()  {
        // Daily-reminder notifications toggle.
        Row(Modifier.fillMaxWidth().heightIn(min = 36.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start) {
            Text(if (en) "Daily reminders" else "副本 / 羁绊提醒",
                color = LD.ink, fontSize = 13.5.sp)
            Spacer(Modifier.weight(1f))
            // Read once so the branch, label, colour and weight below all use the same value.
            val ns = notifState.value
            // Only "off" shows a tappable button; every other value shows plain status text.
            if (ns == "off") {
                Text(if (en) "Turn on" else "开启提醒",
                    modifier = Modifier.clip(CircleShape).background(LD.cinnabar)
                        .pressable {
                            // From Android 13 (TIRAMISU, API 33) on, POST_NOTIFICATIONS is a
                            // runtime permission and must be requested through the launcher; older
                            // versions have no such permission, so the state is checked directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) notifLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            else checkNotif(ctx, notifState)
                        }
                        .padding(horizontal = 12.dp, vertical = 7.dp),
                    color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
            } else {
                // Any value other than "on" or "denied", such as a status still being determined,
                // falls to the ellipsis placeholder.
                Text(when (ns) {
                        "on" -> if (en) "On" else "已开启"
                        "denied" -> if (en) "Off in Settings" else "系统中已关"
                        else -> if (en) "…" else "检测中…"
                    }, color = if (ns == "on") LD.jade else LD.inkMute,
                    fontSize = 12.sp, fontWeight = if (ns == "on") FontWeight.Medium else null)
            }
        }
        Text(if (en) "Get nudged when today's dungeon & bonds are ready." else "副本与羁绊有新内容时,系统通知提醒你。",
            color = LD.inkMute, fontSize = 11.5.sp)

        // Language — flips zh↔en, then clears cached content and reloads the config.
        RowAction(if (en) "Language" else "语言",
            if (en) "English" else "中文", LD.jadeInk) {
            // The target locale comes from the global L.en, not the en field, so it always flips
            // whatever locale is live now.
            Session.setLocale(if (L.en) "zh" else "en")
            // The locale is set first, then the card and the guide cache are cleared so that
            // content in the old language is not reused. loadConfig is launched on scope because a
            // click handler cannot suspend.
            session.card = null; GuideHubHooks.cache = emptyMap(); scope.launch { session.loadConfig() }
        }
        // The delete-character row appears only while a character is loaded.
        character.value?.let {
            RowAction(if (en) "Delete character" else "删除角色",
                if (en) "Delete" else "删除", LD.cinnabar) { confirmDelChar.value = true }
        }
        // Always shown; the click only sets the flag, and nothing is deleted here.
        RowAction(if (en) "Delete account" else "删除账号",
            if (en) "Delete" else "删除", LD.cinnabar) { confirmDelAcct.value = true }
    }
}
