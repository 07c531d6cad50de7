/*
 * Emits trait chips into a FlowRow, which wraps them onto new lines when the row fills, so it can
 * only be called from a FlowRowScope.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.ui.theme.LD

/** Shows up to four traits as pill-shaped chips. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.PersonalityTraitContent(
    traits: List<String>,
) {
    // take(4) drops extras and accepts shorter lists, so an empty list draws nothing; 50 percent
    // corners make each chip a pill, clipping before the background keeps the 10 percent tint
    // inside the shape, and padding after the border keeps text inside it.
    traits.take(4).forEach { trait ->
        Text(
            text = trait,
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(LD.jadeInk.copy(alpha = 0.10f))
                .border(0.5.dp, LD.jadeInk.copy(alpha = 0.30f), RoundedCornerShape(50))
                .padding(horizontal = 9.dp, vertical = 4.dp),
            color = LD.jadeInk,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
