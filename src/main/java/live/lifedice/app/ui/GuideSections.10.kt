package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.BodyShenSha
import live.lifedice.app.data.L
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

@Composable
private fun BodyShenShaCard(sha: BodyShenSha) {
    // Language is read once, so every label in this card uses the same choice.
    val en = L.en
    Column(
        modifier = Modifier.fillMaxWidth().inkCard().padding(13.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        GKicker(
            if (en) "BODY ENERGY POINTS" else "\u4F60\u547D\u4E2D\u7684\u8EAB\u4F53\u80FD\u91CF\u4F4D",
            LD.cinnabar,
        )
        // 三格并排（羊刃/胎岁/七煞）
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.Top,
        ) {
            BssCell(
                if (en) "\u2694 Edge" else "\u2694 \u950B\u8292\u4F4D",
                sha.yangRen,
                if (sha.yangRenInChart == true) {
                    if (en) "Inborn" else "\u547D\u4E2D\u672C\u5E26"
                } else {
                    if (en) "Activates in its year" else "\u6D41\u5E74\u5230\u65F6\u6FC0\u6D3B"
                },
                LD.cinnabar,
                Modifier.weight(1f),
            )
            BssCell(
                if (en) "\uD83C\uDFEE Root" else "\uD83C\uDFEE \u672C\u547D\u4F4D",
                sha.taisuiZhi,
                if (en) "Steady in clash years" else "\u672C\u547D/\u5BF9\u51B2\u5E74\u8981\u7A33",
                LD.gold,
                Modifier.weight(1f),
            )
            // The stress cell is drawn only when qishaWuxing is non-null and non-empty; without it
            // the two remaining weight(1f) cells split the row in halves instead of thirds.
            sha.qishaWuxing?.takeIf { it.isNotEmpty() }?.let { wx ->
                BssCell(
                    if (en) "\uD83D\uDD25 Stress" else "\uD83D\uDD25 \u538B\u529B\u4F4D",
                    wx,
                    if (sha.qishaInChart == true) {
                        if (en) "Under strain" else "\u547D\u4E2D\u627F\u538B"
                    } else {
                        if (en) "Shows in strong years" else "\u9047\u65FA\u5E74\u624D\u663E"
                    },
                    LD.dimHealth,
                    Modifier.weight(1f),
                )
            }
        }
        // Meaning boxes follow the cell order and each appears only when its text is non-null.
        sha.yangRenMeaning?.let { BssBox(it, LD.cinnabar) }
        sha.taisuiMeaning?.let { BssBox(it, LD.gold) }
        sha.qishaMeaning?.let { BssBox(it, LD.dimHealth) }
    }
}

@Composable
private fun BssCell(label: String, value: String?, note: String, color: Color, modifier: Modifier) {
    // Clip comes before background so the tint follows the rounded corners; the border reuses the
    // same 10dp shape.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(color.copy(alpha = 0.07f))
            .border(0.6.dp, color.copy(alpha = 0.3f), RoundedCornerShape(10.dp))
            .padding(horizontal = 4.dp, vertical = 9.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Text(text = label, color = color, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
        // A null value shows a dash, so the cell keeps its height beside its neighbours.
        Text(
            text = value ?: "\u2014",
            color = LD.ink,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = serif,
        )
        Text(
            text = note,
            color = LD.inkMute,
            fontSize = 9.5.sp,
            textAlign = TextAlign.Center,
            lineHeight = 12.sp,
        )
    }
}
