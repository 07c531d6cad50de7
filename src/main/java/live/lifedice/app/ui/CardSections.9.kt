package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.DomainCard
import live.lifedice.app.data.L
import live.lifedice.app.ui.theme.LD
import live.lifedice.app.ui.theme.serif

@Composable
private fun FullCard(card: DomainCard, index: Map<String, String> = emptyMap(), order: Int = 0) {
    val en = L.en
    val rarity = rarityOf(card.level, card.polarity, en)
    // Раздача карт: карты появляются по очереди (задержка по `order`) — проявляются,
    // съезжают сверху вниз и выпрямляются из лёгкого наклона. `dealt` запускается при появлении.
    var dealt by remember(card.id) { mutableStateOf(false) }
    val dealProg = androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (dealt) 1f else 0f,
        animationSpec = androidx.compose.animation.core.tween(
            durationMillis = 420,
            delayMillis = (order.coerceAtMost(8)) * 70,
            easing = androidx.compose.animation.core.FastOutSlowInEasing
        ),
        label = "deal",
    )
    // dealt starts false and flips only after the first composition, so the animation runs up from
    // 0. Because it is keyed by card.id, a new card replays the deal.
    LaunchedEffect(card.id) { dealt = true }
    Column(modifier = Modifier
        .fillMaxWidth()
        .graphicsLayer {
            // Сдвиг, наклон и уменьшение пропадают по мере роста dealProg.
            val p = dealProg.value
            alpha = p
            // The 16 is scaled by density into pixels, so the offset is 16 dp at p = 0 and 8 dp at
            // p = 0.5.
            translationY = (1f - p) * 16f * density
            rotationZ = (1f - p) * -1.4f
            // Scale grows from 0.98 to 1.0.
            val s = 0.98f + 0.02f * p
            scaleX = s
            scaleY = s
        }
        .clip(RoundedCornerShape(12.dp))
        .background(LD.paperHi)
        .border(1.dp, rarity.border.copy(alpha = 0.55f), RoundedCornerShape(12.dp))
        .padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(7.dp)) {
            Text(card.icon ?: "◆", fontSize = 16.sp)
            Text(
                (if (en) card.nameEn else null) ?: card.name ?: "—", modifier = Modifier.weight(1f),
                color = rarity.name, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = serif,
            )
            LevelBadge(badgeText(card.level, card.polarity, rarity, en), rarity)
        }
        // Сначала — текст-описание, под ним — механика.
        val desc = stripHtml(card.desc)
        val (mechs, noteRaw) = cardMechanics(card.name, desc, index)
        if (noteRaw.isNotEmpty()) Text(
            noteRaw, color = LD.inkSoft, fontSize = 13.sp, lineHeight = 20.sp,
        )
        // Only the exact polarity "debuff" gets debuff styling.
        AmpBox(mechs, isDebuff = card.polarity == "debuff")
    }
}
