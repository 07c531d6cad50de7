package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import live.lifedice.app.data.GuideColdRead
import live.lifedice.app.data.L
import live.lifedice.app.data.LoveLockedCounts
import live.lifedice.app.data.MonthlyOutlook
import live.lifedice.app.data.ProsperityLockedCounts
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

// 已开过封印的卷 key 集合。
private val sealSeen = mutableSetOf<String>()

// ── 冷读段落:读自八字的钩子句(最多 3 句)+ 签名 ──
@Composable
private fun ColdReadBlock(read: GuideColdRead, accent: Color) {
    val en = L.en
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(accent.copy(alpha = 0.05f)).padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            if (en) "DRAWN FROM YOUR CHART" else "读自你的八字",
            color = accent.copy(alpha = 0.85f), fontSize = 9.5.sp, fontWeight = FontWeight.Medium,
            letterSpacing = if (en) 1.8.sp else 3.sp,
        )
        // Null hooks are treated as none, and at most three are shown; any beyond that are
        // dropped.
        for (h in (read.hooks ?: emptyList()).take(3)) {
            Text(
                gStrip(h),
                color = LD.ink, fontSize = 15.sp, fontFamily = serif, textAlign = TextAlign.Center,
                lineHeight = 25.sp,
            )
        }
        // A null or empty signature leaves out the whole line, dash included.
        read.signature?.takeIf { it.isNotEmpty() }?.let {
            Text("— $it", color = LD.inkMute, fontSize = 11.5.sp)
        }
    }
}

// 锁定内容的数量提示(只给数量,不透露内容);无锁定时为 null。
private fun sealedNote(d: GData, en: Boolean): String? {
    // Other GData kinds return null and show no note.
    when (d) {
        is GData.Cal -> {
            val calendar: List<MonthlyOutlook> = d.r.calendar ?: emptyList()
            // Only an explicit `locked == true` counts, so a month whose `locked` is null is
            // treated as open and adds nothing to the total.
            val n = calendar.count { it.locked == true }
            if (n > 0) {
                return if (en) "$n monthly readings sealed" else "全年还有 $n 个月详批上锁"
            }
            return null
        }
        is GData.Lov -> {
            // Missing counts mean no note at all.
            val counts: LoveLockedCounts = d.r.lockedCounts ?: return null
            val parts = buildList {
                // Only positive counts are listed; null or zero are skipped. For example,
                // fateYears 2, peachCalendar 0 and warningYears 3 give "Computed for you: 2 fate
                // years · 3 caution years — sealed".
                counts.fateYears?.takeIf { it > 0 }?.let {
                    add(if (en) "$it fate years" else "$it 个正缘旺年")
                }
                counts.peachCalendar?.takeIf { it > 0 }?.let {
                    add(if (en) "a $it-month peach calendar" else "$it 个月桃花日历")
                }
                counts.warningYears?.takeIf { it > 0 }?.let {
                    add(if (en) "$it caution years" else "$it 个感情警戒年")
                }
            }
            // When every count is null or zero, no note is returned, so an empty list never shows.
            if (parts.isEmpty()) return null
            return if (en) {
                "Computed for you: " + parts.joinToString(" · ") + " — sealed"
            } else {
                "已为你算出 " + parts.joinToString(" · ") + " —— 上锁"
            }
        }
        is GData.Pros -> {
            val counts: ProsperityLockedCounts = d.r.lockedCounts ?: return null
            val parts = buildList {
                counts.goldenYearsFuture?.takeIf { it > 0 }?.let {
                    add(if (en) "$it future golden years" else "$it 个未来黄金年")
                }
                counts.annualCurveYears?.takeIf { it > 0 }?.let {
                    add(if (en) "a $it-year curve" else "$it 年财业曲线")
                }
                counts.fiveYearPlan?.takeIf { it > 0 }?.let {
                    add(if (en) "a $it-year plan" else "$it 年逐年攻略")
                }
                counts.twelveStages?.takeIf { it > 0 }?.let {
                    // The count itself never appears in the text; any positive value yields the
                    // same fixed label.
                    add(if (en) "12 life stages" else "十二运阶段")
                }
            }
            if (parts.isEmpty()) return null
            return if (en) {
                "Computed for you: " + parts.joinToString(" · ") + " — sealed"
            } else {
                "已为你算出 " + parts.joinToString(" · ") + " —— 上锁"
            }
        }
        else -> return null
    }
}
