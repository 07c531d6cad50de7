package live.lifedice.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.ui.theme.LD

@Composable
private fun ManifestRowView(row: ManifestRow) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // This `when` is an expression with no else branch, so a new ManifestRow subtype will not
        // compile until it is handled here.
        val title = when (row) {
            is MRedact -> row.title
            is MSkel -> row.title
            is MChart -> row.title
        }
        Text(title, color = LD.inkSoft, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        when (row) {
            is MRedact -> Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(row.prefix, color = LD.inkSoft, fontSize = 13.sp)
                GoldBlock(56.dp)
                // An empty suffix is left out so the row does not end with an extra 5dp gap after
                // the block.
                if (row.suffix.isNotEmpty()) {
                    Text(row.suffix, color = LD.inkSoft, fontSize = 13.sp)
                }
            }
            is MSkel -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // A zero or negative n draws no full bars; the 190dp bar always follows, so n = 2
                // gives three bars.
                repeat(row.n) { GoldBar(Modifier.fillMaxWidth()) }
                GoldBar(Modifier.width(190.dp))
            }
            is MChart -> ChartSkeletonBox()
        }
    }
}
