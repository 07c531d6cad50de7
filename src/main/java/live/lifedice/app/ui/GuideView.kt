package live.lifedice.app.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.L
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

@Composable
private fun TomeRow(vol: GuideVol, legendary: Boolean, tag: String?, onClick: () -> Unit) {
    // Read once per composition, so every localized text in this row uses the same language.
    val isEn = L.en
    // Odometer: the big number rolls up once the row is first composed.
    var numShown by remember { mutableStateOf(false) }
    // Progress runs from 0 to 1 over 700 ms. The shown number is bigNum times progress, truncated,
    // so 12 at 0.5 shows 6 and reaches 12 only at 1.
    val numProg by animateFloatAsState(
        if (numShown) 1f else 0f, tween(700), label = "num",
    )
    // Keyed on Unit, so it runs once per entry into composition. The first frame draws 0, then the
    // flip starts the roll-up. If the state started true, the number would appear without rolling.
    LaunchedEffect(Unit) { numShown = true }
    // The clip comes before the background, so the gradient follows the rounded corners.
    Box(
        Modifier.fillMaxWidth().pressable(onClick).clip(RoundedCornerShape(15.dp))
            .background(Brush.verticalGradient(listOf(LD.paperHi, LD.paperDeep)))
            .border(1.dp, vol.accent.copy(alpha = 0.3f), RoundedCornerShape(15.dp)),
    ) {
        // Colored binding rail — the volume's color identity
        Box(
            Modifier.fillMaxHeight().width(4.dp)
                .background(vol.accent.copy(alpha = 0.85f))
                .align(Alignment.CenterStart),
        )
        Row(
            Modifier.fillMaxWidth().padding(start = 18.dp, top = 13.dp, end = 12.dp, bottom = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(13.dp),
        ) {
            GuideSigil(vol.sigil, vol.accent, 52.dp)
            // Weight gives the text column all width left after the 52 dp sigil and row spacing.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("${vol.rnT(isEn)}", color = vol.accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif)
                    Text(vol.nameT(isEn), color = LD.ink, fontSize = 16.5.sp, fontWeight = FontWeight.SemiBold,
                        fontFamily = serif, modifier = Modifier.weight(1f))
                    // Big number plate
                    Column(
                        Modifier.size(42.dp, 38.dp)
                            .background(vol.accent.copy(alpha = 0.1f), CircleShape)
                            .border(0.75.dp, vol.accent.copy(alpha = 0.3f), CircleShape),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // Odometer roll-up to the final number
                        Text(
                            "${(vol.bigNum * numProg).toInt()}", color = LD.ink,
                            fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = serif, lineHeight = 16.sp,
                            style = LocalTextStyle.current.copy(platformStyle = PlatformTextStyle(includeFontPadding = false)),
                        )
                        // Font padding is off on both lines so the number and unit fit inside the
                        // 38 dp plate.
                        Text(vol.numUnitT(isEn), color = LD.inkMute, fontSize = 7.5.sp, lineHeight = 9.sp,
                            style = LocalTextStyle.current.copy(platformStyle = PlatformTextStyle(includeFontPadding = false)))
                    }
                }
                // A non-null tag replaces the hook line with a single-line tag.
                if (tag != null) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                        Text("◈", color = vol.accent, fontSize = 9.sp)
                        Text(tag, color = LD.inkSoft, fontSize = 12.5.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                    }
                } else {
                    Text(vol.hookT(isEn), color = LD.inkSoft, fontSize = 12.5.sp, lineHeight = 17.sp)
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The features text takes the remaining width, so the trailing badge or seal
                    // keeps its size.
                    Text(vol.featuresT(isEn), color = LD.inkMute, fontSize = 10.5.sp, maxLines = 1,
                        modifier = Modifier.weight(1f))
                    // Legendary rows show a gilded badge and a chevron. All other rows show a wax
                    // seal instead.
                    if (legendary) {
                        // A gilded circular badge
                        Box(
                            Modifier.size(22.dp)
                                .border(1.2.dp, Brush.linearGradient(listOf(LD.goldLit, LD.gold, LD.goldDark)), CircleShape),
                            contentAlignment = Alignment.Center,
                        ) { Text("启", color = LD.legendaryGold, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif) }
                        Text("›", color = vol.accent, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    } else {
                        WaxSeal(26.dp)
                    }
                }
            }
        }
    }
}
