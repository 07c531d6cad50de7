package live.lifedice.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.BiographyV1
import live.lifedice.app.data.BiographyV2
import live.lifedice.app.data.L
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

// Biography card: V2 fields take precedence over V1; the remaining paragraphs are collapsible.
@Composable
fun BiographySection(v2: BiographyV2?, v1: BiographyV1?) {
    // Nothing is shown when neither version exists.
    if (v2 == null && v1 == null) return
    val en = L.en
    // Starts collapsed; remember keeps this only while the section stays in composition.
    var expanded by remember { mutableStateOf(false) }
    // Opening and identity fall back to v1 field by field, unlike the extras below.
    val opening = v2?.opening ?: v1?.opening
    val identity = v2?.identity ?: v1?.identity
    // When v2 is present, v1's extra paragraphs are never used, even if every v2 extra is empty.
    // Empty strings are dropped so the toggle only appears when there is something to expand.
    val more = if (v2 != null) listOfNotNull(
        v2.relationship, v2.network, v2.wisdom, v2.health, v2.aura, v2.treasures, v2.closing,
    ).filter { it.isNotEmpty() }
    else listOfNotNull(v1?.gifts, v1?.cost, v1?.theme, v1?.chapter).filter { it.isNotEmpty() }

    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        SectionKicker(if (en) "BACKGROUND" else "背景档案")
        Column(Modifier.fillMaxWidth().inkCard().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Para(opening, lead = false); Para(identity, lead = true)
            if (more.isNotEmpty()) {
                Text(if (expanded) (if (en) "Show less ⌃" else "收起 ⌃") else (if (en) "Read in full ⌄" else "展开全文 ⌄"),
                    modifier = Modifier.pressable { expanded = !expanded }, color = LD.jade, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                if (expanded) more.forEach { Para(it, lead = false) }
            }
        }
    }
}
// Markdown paragraph; a lead paragraph is larger, darker and set in the serif face.
@Composable private fun Para(s: String?, lead: Boolean) {
    // Null or empty text adds no child, so spacedBy leaves no blank gap.
    if (s.isNullOrEmpty()) return
    Text(mdAnnotated(s), modifier = Modifier.fillMaxWidth(), color = if (lead) LD.ink else LD.inkSoft,
        fontSize = (if (lead) 16.5 else 15.0).sp, fontFamily = if (lead) serif else FontFamily.Default, lineHeight = (if (lead) 26 else 25).sp)
}
