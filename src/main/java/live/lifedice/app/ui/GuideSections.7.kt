package live.lifedice.app.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.L
import live.lifedice.app.data.MonthlyOutlook
import live.lifedice.app.ui.theme.LD

@Composable
private fun MonthRow(
    outlook: MonthlyOutlook,
    color: Color,
    expanded: Boolean,
    onClick: () -> Unit,
) {
    val tone = outlook.tone
    // animateContentSize lets the card's height ease between states when expanded flips; isCurrent
    // is nullable, and null counts as not current.
    Column(
        modifier =
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(
                    if (outlook.isCurrent == true) color.copy(alpha = 0.08f) else LD.paperHi,
                )
                .border(0.6.dp, LD.inkLine, RoundedCornerShape(10.dp))
                .animateContentSize(),
    ) {
        // pressable sits before padding, so taps on the padded margin also toggle the row.
        Row(
            modifier = Modifier.fillMaxWidth().pressable(onClick).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // A month with neither displayMonth nor month set renders as 0 (or 0月), so a missing
            // value shows instead of collapsing the column.
            val m = outlook.displayMonth ?: outlook.month ?: 0
            Text(
                text = if (L.en) "$m" else "${m}月",
                modifier = Modifier.width(34.dp),
                color = LD.ink,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
            Box(Modifier.size(7.dp).clip(CircleShape).background(monthToneColor(tone)))
            Text(text = outlook.keyword ?: "", color = LD.inkSoft, fontSize = 12.sp)
            outlook.dateRange?.let {
                Text(
                    text = it,
                    color = LD.inkMute,
                    fontSize = 9.5.sp,
                )
            }
            // The weighted spacer takes the leftover width, pinning the badge and chevron to the
            // right edge.
            Spacer(Modifier.weight(1f))
            ToneBadge(tone, outlook.score)
            Text(text = if (expanded) "\u2303" else "\u2304", color = LD.inkMute, fontSize = 10.sp)
        }
        if (expanded) {
            // Only an explicit true locks the detail; a null locked flag shows the full
            // MonthDetail.
            if (outlook.locked == true) {
                Text(
                    text = if (L.en) "\uD83D\uDD12 Unlock to read this month's full reading." else "\uD83D\uDD12 会员解锁后可读这个月的详批",
                    modifier = Modifier.padding(horizontal = 12.dp).padding(bottom = 12.dp),
                    color = LD.inkMute,
                    fontSize = 12.sp,
                )
            } else {
                Box(Modifier.padding(horizontal = 12.dp).padding(top = 2.dp, bottom = 12.dp)) {
                    MonthDetail(outlook, color)
                }
            }
        }
    }
}

@Composable
private fun MonthDetail(
    outlook: MonthlyOutlook,
    color: Color,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // An empty image string is treated like null, so no image row is laid out.
        outlook.image?.takeIf { it.isNotEmpty() }?.let {
            LuckyImageRow(it, outlook.imageAlt, emptyList())
        }
        outlook.summary?.let {
            Text(text = it, color = LD.ink, fontSize = 13.sp, lineHeight = 22.sp)
        }
        // Any attribute that is null or empty is skipped, so no label appears without a value.
        listOf(
            "五行名" to outlook.wx,
            "卦名" to outlook.gua,
            "流月" to outlook.liuyue,
            "三合局" to outlook.sanhe,
            "岁建" to outlook.suijian,
            "大小月" to outlook.dx,
            "穿透" to outlook.pierce,
            "神煞" to outlook.shensha,
        ).forEach { (k, v) ->
            if (!v.isNullOrEmpty()) Text("$k: $v", color = LD.inkMute, fontSize = 11.sp, lineHeight = 18.sp)
        }
        // These advice lines use the passed accent color, setting them apart from the muted
        // attribute lines.
        listOf(
            "吉利" to outlook.`do`,
            "谨慎" to outlook.avoid,
            "提防" to outlook.risk,
        ).filterNotNull().forEach { (h, v) ->
            if (!v.isNullOrEmpty()) Text("$h：$v", color = color, fontSize = 13.sp, lineHeight = 22.sp, fontWeight = FontWeight.Medium)
        }
    }
}
