package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.Analytics
import live.lifedice.app.data.L
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

@Composable
private fun GuideVeilCard(vol: GuideVol, s: String?, function: () -> Unit) {
    // en picks English text when true and Chinese otherwise, for every label in this card.
    val en = L.en
    val key = vol.key
    // Logs a view event whenever a different volume is shown.
    LaunchedEffect(key) {
        Analytics.track("v2_guide_veil_view", vol.key)
    }
    // clip comes before background so the tint stays inside the same 14dp corners that the border
    // follows.
    val modifier1 = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(14.dp))
        .background(LD.gold.copy(alpha = 0.05f))
        .border(
            1.dp,
            Brush.linearGradient(
                colors = listOf(
                    LD.goldLit,
                    LD.gold,
                    LD.goldDark,
                ),
            ),
            RoundedCornerShape(14.dp),
        )
        .padding(15.dp)
    Column(
        modifier = modifier1,
        verticalArrangement = Arrangement.spacedBy(11.dp),
    ) {
        GKicker(
            if (en) "IN THIS SCROLL · SEALED" else "本卷含 · 深读上锁",
            LD.legendaryGold,
        )
        // The locked-content line shows only when s is non-null. An empty string still renders the
        // lock.
        if (s != null) {
            val s1 = "🔒 " + s
            Text(s1, color = LD.legendaryGold, fontSize = 11.sp, fontWeight = FontWeight.Medium, lineHeight = 16.sp)
        }
        for (row in vol.manifestT(en)) {
            ManifestRowView(row)
        }
        // The "calendar" volume is sold as a yearly membership at a fixed price, while every other
        // volume is a lifetime purchase priced through SkuPrice.vol by key.
        val areEqual = vol.key == "calendar"
        val modifier1 = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(
                Brush.verticalGradient(
                    listOf(
                        LD.cinnabar,
                        LD.cinnabarDeep,
                    )
                )
            )
            .pressable(function)
            .padding(vertical = 13.dp)
        Row(
            modifier = modifier1,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            // The matching weighted spacers here and at the end center the stamp, label and price
            // inside the full-width button.
            Spacer(Modifier.weight(1f))
            SealStamp("启", 22.dp)
            val s1 = if (areEqual) {
                if (en) "Join membership" else "开通年费会员"
            } else {
                if (en) "Own this scroll · lifetime" else "解锁本卷 · 永久买断"
            }
            Text(s1, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
            Text(if (areEqual) {
                if (en) "$19.99 / year" else "$19.99 / 年"
            } else {
                SkuPrice.vol(vol.key)
            }, color = Color.White.copy(alpha = 0.92f), fontSize = 12.5.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.weight(1f))
        }
    }
}
