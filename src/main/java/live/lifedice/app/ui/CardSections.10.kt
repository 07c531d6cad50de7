package live.lifedice.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.DomainCard
import live.lifedice.app.data.L
import live.lifedice.app.ui.theme.LD

@Composable
private fun ChipCard(card: DomainCard, selected: Boolean, onClick: () -> Unit) {
    val en = L.en
    // The rarity from level and polarity sets the selected fill and border and the badge colours.
    val r = rarityOf(card.level, card.polarity, en)
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) r.glow.copy(0.10f) else LD.paperHi)
            .border(
                if (selected) 1.2.dp else 0.75.dp,
                if (selected) r.border.copy(0.7f) else LD.inkLine,
                RoundedCornerShape(10.dp)
            )
            .pressable(onClick)
            .padding(horizontal = 9.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(7.dp)
    ) {
        Text(card.icon ?: "◆", fontSize = 14.sp)
        // When en is true, nameEn is preferred and name is the fallback; otherwise nameEn is
        // ignored. Weight 1 with one line lets the name fill the leftover width, so the badge
        // stays at the right end.
        Text(
            if (en) card.nameEn ?: card.name ?: "—" else card.name ?: "—",
            color = LD.ink, fontSize = 12.sp, fontWeight = FontWeight.Medium,
            modifier = Modifier.weight(1f), maxLines = 1
        )
        // A null or empty level shows no badge.
        card.level?.takeIf { it.isNotEmpty() }?.let { lv -> LevelBadge(lv, r) }
    }
}

@Composable
private fun LevelBadge(level: String, r: CardRarity) {
    // Empty level draws nothing, even if a caller passes it.
    if (level.isEmpty()) return
    Text(
        level,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(r.glow.copy(0.16f))
            .border(0.5.dp, r.border.copy(0.45f), RoundedCornerShape(50))
            .padding(horizontal = 5.dp, vertical = 1.5.dp),
        color = r.name,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold
    )
}
