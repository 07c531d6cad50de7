/*
 * Renders the identity part of an account settings sheet: an avatar, the character name with a
 * rename link, a class and birth line, and a row for revising the birth time. The card keeps no
 * state of its own. It reads the shared character state and only sets the renaming and
 * birthEditOpen flags, leaving the caller to react to them. Because invoke extends ColumnScope, it
 * must be called inside a Column.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.CharacterMe
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

class AccountSheetSettingsCard(
    private val en: Boolean,
    private val character: MutableState<CharacterMe?>,
    private val isMember: Boolean,
    private val renaming: MutableState<Boolean>,
    private val birthEditOpen: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The character may be null, and every read below falls back: the name to "Unnamed" or
        // "未命名", and the class and birth text to empty strings.
        val me = character.value
        // 身份
        Row(horizontalArrangement = Arrangement.spacedBy(13.dp), verticalAlignment = Alignment.CenterVertically) {
            // The gold gradient ring, 1.6 dp wide, is drawn only for members; other users get a
            // plain circular avatar.
            Box(
                Modifier
                    .size(52.dp)
                    .clip(CircleShape)
                    .then(
                        if (isMember) Modifier.border(1.6.dp, Brush.linearGradient(listOf(LD.goldLit, LD.gold, LD.goldDark)), CircleShape) else Modifier
                    ),
                contentAlignment = Alignment.TopStart,
            ) { ClassAvatar(me?.classNameEn, me?.gender, 52.dp) }
            // weight(1f) gives the text column whatever width remains after the 52 dp avatar and
            // the 13 dp gap.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(me?.name ?: if (en) "Unnamed" else "未命名", color = LD.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
                    // Tapping only sets the flag to true. Resetting it is left to whoever watches
                    // renaming.
                    Text(if (en) "Rename" else "改名", color = LD.jadeInk, fontSize = 11.5.sp, modifier = Modifier.pressable { renaming.value = true })
                }
                // In English, classNameEn is used if present, otherwise className; in Chinese only
                // className is used. With a null character the line reads "  ·  ".
                Text(
                    "${(if (en) me?.classNameEn ?: me?.className else me?.className) ?: ""}  ·  ${me?.birthInfo ?: ""}",
                    color = LD.inkMute, fontSize = 12.5.sp,
                )
            }
        }
        // 修订生辰
        RowAction(if (en) "Revise birth time" else "修订生辰", if (en) "Edit" else "修订", LD.jadeInk) { birthEditOpen.value = true }

    }
}
