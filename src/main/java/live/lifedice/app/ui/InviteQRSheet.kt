/*
 * Builds a bottom-sheet invite panel that previews an invite card and offers three ways to send
 * it: save to the gallery, share the card image with a message, or share only the text. The card
 * is rendered once, off the main thread, into a Bitmap held in Compose state. Both image buttons
 * read that one Bitmap and ignore taps until it exists. The text-only action never waits for it.
 * Each action records an Analytics event tagged with the caller's source.
 */
package live.lifedice.app.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import live.lifedice.app.data.Analytics
import live.lifedice.app.data.L
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

// 二维码邀请卡：保存相册 / 直接转发二维码卡 / 只分享链接 三条路。
@Composable
fun InviteQRSheet(
    session: Session,
    code: String,
    source: String = "invite"
) {
    // L.en picks English or Chinese for every string here and is also a key of the render effect
    // below.
    val en = L.en
    val context = LocalContext.current
    // Falls back from the user's character name to the card's name, then to a localized
    // placeholder, so it is never null.
    val inviterName = session.user?.characterName
        ?: session.card?.characterName
        ?: if (en) "A traveler" else "一位旅者"
    // May be null; it is passed to renderInviteCard unchanged.
    val inviterClass = session.user?.className

    // 二维码 + 铭牌一次渲染成 Bitmap，画面预览 / 保存相册 / 分享全用这一张。
    var qrBitmap by remember { mutableStateOf<Bitmap?>(null) }
    // Null hides the result line; only the save button sets it.
    var tip by remember { mutableStateOf<String?>(null) }
    // Keyed on code and en, so a change to either cancels any running render and starts a new one.
    LaunchedEffect(code, en) {
        // Drawing runs on Dispatchers.Default to keep it off the main thread; the state is
        // assigned after withContext returns.
        qrBitmap = withContext(Dispatchers.Default) {
            renderInviteCard(inviterName, inviterClass, code, en)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .padding(bottom = 30.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text(
            text = if (en) "Share your invitation" else "把邀请发出去",
            color = LD.ink, fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold, fontFamily = serif,
            modifier = Modifier.padding(top = 12.dp)
        )

        // Reading the delegated state into a local val lets the null check smart-cast it.
        val card = qrBitmap
        // The placeholder has the same 210×272 dp size, so the layout does not jump when the
        // bitmap arrives.
        if (card != null) {
            Image(
                bitmap = card.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier
                    .width(210.dp)
                    .height(272.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .border(1.dp, LD.gold.copy(alpha = 0.35f), RoundedCornerShape(12.dp))
            )
        } else {
            // 占位骨架。
            Box(
                modifier = Modifier
                    .width(210.dp)
                    .height(272.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(LD.paperDeep)
            )
        }

        // 保存结果提示。
        tip?.let {
            // Success and failure messages share the same jade styling.
            Text(
                it,
                color = LD.jade, fontSize = 12.sp,
                fontWeight = FontWeight.Medium, textAlign = TextAlign.Center
            )
        }

        // 主操作：保存二维码到相册。
        Text(
            if (en) "Save QR to Photos" else "保存二维码到相册",
            color = Color.White, fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer { alpha = if (qrBitmap != null) 1f else 0.5f }
                .clip(RoundedCornerShape(14.dp))
                .background(Brush.verticalGradient(listOf(LD.cinnabar, LD.cinnabarDeep)))
                .pressable {
                    // The half alpha only dims the button; this early return is what makes taps
                    // before rendering do nothing.
                    val bmp = qrBitmap ?: return@pressable
                    // The code goes into the file name, so code "AB12" is saved as
                    // "lifedice-invite-AB12.png".
                    val ok = saveCardToGallery(context, bmp, "lifedice-invite-$code.png")
                    if (ok) {
                        // Tracked only when the save succeeds; with the default source the label
                        // is "qr_save_invite".
                        Analytics.track("v2_share_card", "qr_save_$source")
                        tip = if (en) "✓ Saved to Photos — forward it from there"
                        else "✓ 已存到相册 —— 去微信里转发就行"
                    } else {
                        // Any failed save shows this storage-permission hint.
                        tip = if (en) "Couldn't save — allow storage access in Settings"
                        else "存不进相册 —— 请在系统设置里允许存储权限"
                    }
                }.padding(vertical = 13.dp)
        )

        // 次操作：直接走系统分享，二维码卡跟邀请话术一起发。
        Text(
            if (en) "Send the QR card" else "直接发二维码卡",
            color = LD.ink, fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer { alpha = if (qrBitmap != null) 1f else 0.5f }
                .clip(RoundedCornerShape(14.dp))
                .border(1.dp, LD.gold.copy(alpha = 0.6f), RoundedCornerShape(14.dp))
                .pressable {
                    val bmp = qrBitmap ?: return@pressable
                    // Tracked before the share call, so the event records the tap, not a completed
                    // share.
                    Analytics.track("v2_share_card", "qr_send_$source")
                    // Sends the card image with the same invite text used by the link option,
                    // under a localized chooser title.
                    shareCardImage(context, bmp, inviteShareMessage(code),
                        if (en) "Share invite QR" else "分享邀请二维码")
                }.padding(vertical = 13.dp)
        )

        // 第三种：只分享链接。
        Text(
            if (en) "Share the link instead" else "只分享链接",
            color = LD.inkSoft, fontSize = 14.sp,
            fontWeight = FontWeight.Medium, textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .pressable {
                    // Needs no bitmap, so this option works while the card is still rendering.
                    Analytics.track("v2_share_card", "link_$source")
                    shareText(context, inviteShareMessage(code),
                        if (en) "Share invite link" else "分享邀请链接")
                }.padding(vertical = 11.dp)
        )
    }
}
