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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.CardStats
import live.lifedice.app.data.DomainCard
import live.lifedice.app.data.SeasonBonus
import live.lifedice.app.data.SeasonEffect
import live.lifedice.app.ui.theme.LD

@Composable
private fun BuffTile(e: SeasonEffect, debuff: Boolean, extra: String?) {
    val accent = if (debuff) RED else GREEN
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(accent.copy(alpha = 0.06f))
            .border(0.75.dp, accent.copy(alpha = 0.22f), RoundedCornerShape(10.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(text = e.icon ?: "◆", fontSize = 15.sp)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text = e.label ?: "",
                color = accent,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // A null or empty description adds no line.
            e.desc?.takeIf { it.isNotEmpty() }?.let { d ->
                Text(
                    text = ampAnnotated(stripHtml(d), accent),
                    color = LD.ink,
                    fontSize = 11.5.sp,
                    lineHeight = 17.sp,
                )
            }
            extra?.let {
                Text(text = it, color = accent.copy(alpha = 0.9f), fontSize = 10.sp)
            }
        }
    }
}

// ---------------------------------------------------------------- Domain deck

private val GREEN = Color(0xFF2F6E4E)
private val RED = Color(0xFFA3382B)

private fun dScore(key: String, stats: CardStats?, bonus: SeasonBonus?): Double {
    // Missing stats or bonus count as 0, and the sum is clamped, so a base of 95 plus a delta of
    // 10 gives 100.
    return ((stats?.baseOf(key) ?: 0.0) + (bonus?.delta(key) ?: 0.0)).coerceIn(0.0, 100.0)
}

/** Level-based palette; debuffs use their own palette regardless of level. */
private fun rarityOf(rarity: String?, polarity: String?, en: Boolean): CardRarity {
    if (polarity == "debuff") {
        return CardRarity(
            Color(0xFFBC4A38), Color(0xFFA3382B), Color(0xFFC0392B),
            if (en) "Curse" else "诅咒",
        )
    }
    // Only the first letter is matched, case-insensitively, so "S+" gets the S palette; a null
    // rarity is treated as "B".
    return when ((rarity ?: "B").uppercase().firstOrNull()) {
        'S' -> CardRarity(
            Color(0xFFB8902E), Color(0xFF8A6A1E), Color(0xFFD4A93A),
            if (en) "Legendary" else "传说",
        )
        'A' -> CardRarity(
            Color(0xFF5E7E6A), Color(0xFF3D5A48), Color(0xFF7FA389),
            if (en) "Epic" else "史诗",
        )
        'B' -> CardRarity(
            Color(0xFF4A78B5), Color(0xFF3A5F92), Color(0xFF5C93D1),
            if (en) "Rare" else "稀有",
        )
        else -> CardRarity(
            Color(0xFF9A8C73), Color(0xFF7A6F5C), Color(0xFFB3A693),
            if (en) "Common" else "普通",
        )
    }
}

/**
 * Non-debuff badges show the raw rarity uppercased, for example "S+ · Legendary".
 */
private fun badgeText(rarity: String?, polarity: String?, r: CardRarity, en: Boolean): String =
    if (polarity == "debuff") r.badge
    else if (en) "${(rarity ?: "B").uppercase()} · ${r.badge}"
    else "${(rarity ?: "B").uppercase()}级 · ${r.badge}"

/** Picks the card with the highest level tier; within a tier, talents win. */
private fun featured(cards: List<DomainCard>): DomainCard? {
    val tier = mapOf("S+" to 5, "S" to 4, "A" to 3, "B" to 2, "C" to 1)
    // Each tier counts double, so being a talent only breaks ties within a tier: an S talent
    // scores 9 and beats a plain S at 8, but an A talent (7) never beats an S. An unknown or null
    // level scores 0, ties keep the first card, and an empty list gives null.
    return cards.maxByOrNull {
        (tier[it.level?.uppercase()] ?: 0) * 2 + (if (it.kind == "talent") 1 else 0)
    }
}
