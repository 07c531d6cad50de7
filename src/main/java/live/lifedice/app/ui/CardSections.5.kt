package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.DalianNext
import live.lifedice.app.data.DalianPhase
import live.lifedice.app.data.L
import live.lifedice.app.ui.theme.LD

@Composable
private fun NextPreview(next: DalianNext, phase: DalianPhase?) {
    // Without an explicit start year, the cycle begins the year after the current phase expires;
    // with neither, the year range is hidden.
    val startsYear = next.startsYear ?: (phase?.expiresYear?.plus(1))
    // The end year shifts the start by the age span: starting year Y with ages 25 to 30 gives
    // Y–(Y+5). All three values must be present.
    val endsYear = if (startsYear != null && next.ageStart != null && next.ageEnd != null)
        startsYear + (next.ageEnd!! - next.ageStart!!) else null
    // Missing lists count as empty. Buffs come before debuffs, so they take the icon slots first.
    val allEffects = (next.buffs ?: emptyList()) + (next.debuffs ?: emptyList())

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // 实线淡色作分隔
        Box(Modifier.fillMaxWidth().height(0.5.dp).background(LD.inkLine))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(if (L.en) "Next cycle" else "下一赛季",
                color = LD.inkSoft, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            if (startsYear != null && endsYear != null) {
                Text("$startsYear–$endsYear",
                    color = LD.ink,
                    fontSize = 11.sp,
                    )
            }
            next.startsInYears?.let {
                Text(
                    if (L.en) "· in ${it}y" else "· ${it} 年后开启",
                    color = LD.inkSoft,
                    fontSize = 11.sp,
                    
                )
            }
            // Pushes the icon preview to the right edge.
            Spacer(Modifier.weight(1f))
            // 右侧：图标预览
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top) {
                // At most six icons. Debuffs appear only when there are fewer than six buffs, and
                // an effect without an icon shows ◆.
                allEffects.take(6).forEach { e ->
                    Text(e.icon ?: "◆", fontSize = 13.sp,
                        )
                }
            }
        }
    }
}

@Composable
private fun GroupLabel(label: String, color: Color) {
    Row(
        Modifier.padding(top = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            )
        // Rule fills the rest of the row in a faded version of the label colour.
        Box(Modifier.weight(1f).height(0.5.dp).background(color.copy(alpha = 0.3f)))
    }
}
