/*
 * Shows the app's main screen: a header with the current tab's title, teaser and an account link,
 * the selected tab's view, and a bottom tab bar. The tab choice is saveable state. Tapping the bar
 * rewrites it, and the when block swaps in the matching view. Every tab view and the account sheet
 * get the same session and onNeedsChart callback, so any of them can send the user to chart setup.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.L
import live.lifedice.app.data.Session
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

/** 原生主页：当前 tab 的标题与引语、tab 的内容、底部 tab 栏，右上角进账户。 */
@Composable
fun AppShell(session: Session, onNeedsChart: () -> Unit, onLogout: () -> Unit) {
    // rememberSaveable keeps the selected tab across configuration changes; the account flag is
    // plain remember and resets.
    var tab by rememberSaveable { mutableStateOf(AppTab.Benming) }
    var account by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(LD.paper).systemBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(tab.title, color = LD.ink, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = serif)
                // The teaser line is skipped when empty, so the header shrinks to just the title.
                if (tab.teaser.isNotEmpty()) Text(tab.teaser, color = LD.inkMute, fontSize = 12.sp)
            }
            Text(if (L.en) "Account" else "账户", color = LD.cinnabar, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.pressable { account = true }.padding(8.dp))
        }
        // weight(1f) lets the content take all the height between the header and the tab bar.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // The when must cover every AppTab; adding a tab needs a branch here.
            when (tab) {
                AppTab.Benming -> CharacterCardView(session, onNeedsChart)
                AppTab.Dungeon -> DungeonView(session, onNeedsChart)
                AppTab.Cast -> CastView(session, onNeedsChart)
                AppTab.Bonds -> BondsView(session, onNeedsChart)
                AppTab.Guide -> GuideView(session, onNeedsChart)
            }
        }
        Row(Modifier.fillMaxWidth().background(LD.paperHi).padding(vertical = 10.dp)) {
            // The bar lists entries in declaration order, each with equal width; the selected tab
            // is bold cinnabar.
            AppTab.entries.forEach { t ->
                Text(t.title, Modifier.weight(1f).pressable { tab = t }, textAlign = TextAlign.Center, fontSize = 13.sp,
                    color = if (t == tab) LD.cinnabar else LD.inkMute, fontWeight = if (t == tab) FontWeight.Bold else FontWeight.Normal)
            }
        }
    }
    if (account) {
        // The sheet is composed only while the flag is true, so its state restarts on each open.
        // Revising the birth details uses the same path as a missing chart.
        AccountSheet(session, onDismiss = { account = false }, onLogout = onLogout, onReviseBirth = onNeedsChart)
    }
}
