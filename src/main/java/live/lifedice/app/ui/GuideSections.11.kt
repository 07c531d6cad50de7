package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.ui.theme.LD

// Tinted box with a thin accent bar at the start and a short label.
@Composable
private fun BssBox(s: String, l: Color) {
    // Clipping before the background keeps the 6%-alpha tint inside the rounded corners.
    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(9.dp)).background(l.copy(0.06f))) {
        // The accent bar is a fixed 40dp tall and vertically centred, whatever the text height.
        Box(
            Modifier.width(3.dp).height(40.dp).clip(RoundedCornerShape(2.dp))
                .background(l.copy(0.8f)).align(Alignment.CenterStart).padding(vertical = 3.dp)
        )
        // The 12dp start padding keeps the text clear of the 3dp bar.
        Text(gStrip(s), Modifier.padding(start = 12.dp, top = 9.dp, end = 9.dp, bottom = 9.dp), color = LD.inkSoft, fontSize = 12.sp, lineHeight = 17.sp)
    }
}
