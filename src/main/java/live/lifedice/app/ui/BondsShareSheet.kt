/*
 * Builds a "wanted" notice from the wanted response: the zodiac years sought, an optional metaphor
 * line, and the name and class, plus the invite code. The response is held in a state handed to
 * BondsShareSheetLoader, and until that state holds a value the card shows a drafting line. The
 * share action and the QR button appear only once a code is known, taken from the response or else
 * from inviteCode.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.Analytics
import live.lifedice.app.data.L
import live.lifedice.app.data.Session
import live.lifedice.app.data.WantedResponse
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/** 贵人通缉令：我在找哪两个属相的贵人，可分享文字或打开邀请二维码。 */
@Composable
internal fun BondsShareSheet(session: Session, inviteCode: String?, onOpenQr: (String) -> Unit) {
    val en = L.en
    val context = LocalContext.current
    // Remembered here, so it resets to null whenever this composable leaves and re-enters
    // composition.
    val wanted = remember { mutableStateOf<WantedResponse?>(null) }
    BondsShareSheetLoader(session, wanted)
    val w = wanted.value
    // The response's code wins; inviteCode is the fallback while the response is missing or has no
    // code.
    val code = w?.code ?: inviteCode
    // Joins with "or" / "或", so [Ox, Goat] becomes "Ox or Goat". A null response or list gives an
    // empty string, and that empty string also goes into the share text if inviteCode is already
    // set.
    val zodiacs = w?.zodiacs.orEmpty().joinToString(if (en) " or " else " 或 ")

    Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 30.dp), horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(LD.paperHi)
            .border(2.dp, LD.gold, RoundedCornerShape(12.dp)).padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(if (en) "WANTED" else "贵 人 通 缉 令", color = LD.cinnabar, fontSize = 26.sp, fontWeight = FontWeight.Bold, fontFamily = serif)
            if (w == null) Text(if (en) "Drawing up the notice…" else "正在起草…", color = LD.inkMute, fontSize = 13.sp)
            else {
                Text(if (en) "A guiren born in the year of $zodiacs" else "属$zodiacs 的贵人", color = LD.ink, fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                w.metaphor?.let { Text(if (en) "To meet $it" else "来遇见 $it", color = LD.inkSoft, fontSize = 13.sp, textAlign = TextAlign.Center) }
                // Drops whichever of name and class is null, so the separator appears only when
                // both exist.
                Text(listOfNotNull(w.name, w.className).joinToString(" · "), color = LD.inkMute, fontSize = 12.sp)
            }
            code?.let { Text((if (en) "Invite code " else "邀请码 ") + it, color = LD.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
        }
        if (code != null) {
            Text(if (en) "Share the notice" else "分享通缉令", Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                .background(Brush.verticalGradient(listOf(LD.cinnabar, LD.cinnabarDeep))).pressable {
                    // The analytics event is sent on each tap, before the share chooser opens.
                    Analytics.track("v2_share_card", "wanted")
                    val head = if (en) "WANTED: a guiren born in the year of $zodiacs." else "贵人通缉令:寻找属$zodiacs 的贵人。"
                    // The shared text is the localized headline, a newline, then the invite
                    // message built from the code.
                    shareText(context, head + "\n" + inviteShareMessage(code), if (en) "Share the notice" else "分享通缉令")
                }.padding(vertical = 13.dp),
                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            // Hands the code to the caller, which decides how to show the QR.
            Text(if (en) "Show my invite QR" else "出示邀请二维码", Modifier.fillMaxWidth().pressable { onOpenQr(code) }.padding(vertical = 11.dp),
                color = LD.inkSoft, fontSize = 14.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
        }
    }
}
