package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.ui.theme.LD

// Draws a boxed section with a bold heading and a list of bulleted lines.

@Composable
private fun SegItemBox(t: String, items: List<String>, ink: Color, accent: Color) {
    // Clip comes before background so the faint accent tint follows the rounded corners, and
    // padding comes after so the tint also fills the inset.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(9.dp))
            .background(accent.copy(alpha = 0.07f)).padding(9.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Text(t, color = ink, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        // Items use LD.inkSoft, not ink. An empty list leaves only the heading.
        for (it in items) Text("· $it", color = LD.inkSoft, fontSize = 12.sp, lineHeight = 17.sp)
    }
}
