/*
 * Renders the invite section from a shared inviteCode state: a header row with the code and a copy
 * pill, a full-width share button, and a hint line. A null code means it is still loading, so the
 * row shows a placeholder instead of the code. Copying writes to the clipboard, flashes a toast
 * through the given scope and logs an event. Sharing hands the current code to qrSheetCode for
 * whatever observes that state.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope

import live.lifedice.app.data.Analytics
import live.lifedice.app.data.L
import live.lifedice.app.ui.theme.LD

/**
 * 邀请码卡 · 我的邀请码 + 复制 + 分享按钮.
 */
@Composable
fun ColumnScope.InviteCodeCard(
    en: Boolean,
    inviteCode: MutableState<String?>,
    clipboard: ClipboardManager,
    scope: CoroutineScope,
    toast: MutableState<String?>,
    qrSheetCode: MutableState<String?>,
) {
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 36.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(if (en) "My invite code" else "我的邀请码", color = LD.ink, fontSize = 13.5.sp)
        // The weighted spacer takes all free width, pushing the code and copy pill to the right
        // edge of the row.
        Spacer(Modifier.weight(1f))
        // Reading into a local lets the null check smart-cast, and the copy lambda captures the
        // code from this composition.
        val code = inviteCode.value
        if (code != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = code,
                    color = LD.legendaryGold,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.sp,
                )
                // 描边小按钮 · 复制邀请码.
                Text(
                    text = if (en) "Copy" else "复制",
                    color = LD.jadeInk,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .clip(CircleShape)
                        .border(1.dp, LD.jadeInk.copy(alpha = 0.4f), CircleShape)
                        .pressable {
                            // The clipboard gets the plain code string without any link or extra
                            // text around it.
                            clipboard.setText(AnnotatedString(code))
                            // The toast language comes from L.en rather than the en parameter used
                            // for the labels.
                            flash(scope, toast, if (L.en) "Code copied" else "邀请码已复制")
                            Analytics.track("v2_invite_copy", "account")
                        }
                        .padding(horizontal = 11.dp, vertical = 5.dp),
                )
            }
        } else {
            // This placeholder shows while inviteCode is null; the copy pill is not composed until
            // a code arrives.
            Text(if (en) "loading…" else "获取中…", color = LD.inkMute, fontSize = 12.sp)
        }
    }
    // 分享邀请链接 · 打开二维码分享面板.
    Text(
        text = if (en) "📤 Share my invite link" else "📤 分享我的邀请链接",
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 2.dp)
            .clip(CircleShape)
            .background(LD.cinnabar)
            .pressable {
                // The code is read again when the button is pressed, and a null value returns
                // early. While loading, a tap therefore logs no event and opens nothing.
                val invite = inviteCode.value ?: return@pressable
                Analytics.track("v2_share_card", "account")
                // A non-null value here is the only signal this card gives for the share sheet.
                // Clearing it again is left to the code that reads qrSheetCode.
                qrSheetCode.value = invite
            }
            .padding(vertical = 10.dp),
        color = Color.White,
        fontSize = 13.5.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
    )
    // This static hint is shown whether or not the code has loaded yet.
    Text(
        text = if (en) "Friends who register with your code — or open your link — auto-bond with you."
            else "朋友用这个码注册,或点你分享的链接加入,你俩自动结绊。",
        modifier = Modifier.padding(top = 2.dp),
        color = LD.inkMute,
        fontSize = 11.sp,
        lineHeight = 16.sp,
    )
}
