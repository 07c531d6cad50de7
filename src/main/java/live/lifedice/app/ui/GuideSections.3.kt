package live.lifedice.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.Pair
import live.lifedice.app.data.CalendarReport
import live.lifedice.app.data.L
import live.lifedice.app.data.MonthlyOutlook

@Composable
private fun InfoCard(title: String, rows: List<Pair<String, String>>, accent: Color) {
    Column(
        Modifier.fillMaxWidth().inkCard().padding(13.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        GKicker(title, accent)
        InfoRows(rows)
    }
}

@Composable
fun CalendarSections(report: CalendarReport, accent: Color) {
    val en = L.en
    // Row ids of the months whose details are expanded
    var expanded by remember { mutableStateOf(emptySet<Int>()) }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // A null or empty tip draws nothing.
        report.yearTip?.takeIf { it.isNotEmpty() }?.let { QuoteBlock(it, accent) }
        // The hero shows only the first month whose isCurrent is true; a null flag counts as not
        // current, and no hero appears if none match.
        report.calendar?.firstOrNull { it.isCurrent == true }?.let { MonthHero(it, accent) }
        // A null or empty calendar skips the heading as well as the rows.
        report.calendar?.takeIf { it.isNotEmpty() }?.let { cal ->
            Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                GKicker(if (en) "TWELVE MONTHS" else "\u9010\u6708\u8fd0\u52bf", accent)
                Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    // Each tap assigns a new set rather than changing one in place, so the state
                    // change triggers recomposition. Rows sharing a rowId expand and collapse
                    // together.
                    cal.forEach { o ->
                        MonthRow(o, accent, expanded.contains(o.rowId)) {
                            expanded = if (expanded.contains(o.rowId)) expanded - o.rowId else expanded + o.rowId
                        }
                    }
                }
            }
        }
    }
}
