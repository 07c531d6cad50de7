package live.lifedice.app.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.lifedice.app.data.SeasonEffect

@Composable
private fun SeasonChip(
    effect: SeasonEffect, selected: Boolean, tint: Color, onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(tint.copy(alpha = if (selected) 0.14f else 0.08f))
            .border(
                width = if (selected) 1.3.dp else 1.dp,
                color = tint.copy(alpha = if (selected) 1f else 0.35f),
                shape = CircleShape,
            )
            .pressable(onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null icon falls back to a fixed glyph, so the chip never loses its leading mark.
        Text(text = effect.icon ?: "\u25c6", fontSize = 12.sp)
        Text(text = effect.label ?: "", color = tint, fontSize = 12.5.sp,
            fontWeight = FontWeight.SemiBold)
        Chevron(selected, tint.copy(alpha = 0.8f), 8.dp)
    }
}

// Each chip is keyed "group-index"; an open chip shows its BuffTile below the row.
@Composable
private fun ChipGroup(
    items: List<SeasonEffect>, group: String, tint: Color, active: Boolean,
    buffLabel: String, openKey: String?, allOpen: Boolean, onToggle: (String) -> Unit,
) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items.forEachIndexed { i, item ->
            val key = "$group-$i"
            // The key holds the position, not the item, so reordering items moves the open state
            // to whichever chip lands at that index.
            SeasonChip(item, selected = allOpen || openKey == key, tint = tint) {
                onToggle(key)
            }
        }
    }
    // Tiles go below the whole row in item order; with allOpen every tile stacks here, otherwise
    // only the one matching openKey shows.
    items.forEachIndexed { i, item ->
        if (allOpen || openKey == "$group-$i") BuffTile(item, active, buffLabel)
    }
}

/** Chevron with points that rotate 180 degrees into open/closed state. */
@Composable
private fun Chevron(expanded: Boolean, tint: Color, iconSize: Dp) {
    val rot by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(240, easing = FastOutSlowInEasing),
        label = "chev",
    )
    // The rotation is read inside the layer block, so the animation redraws the layer without
    // recomposing the Canvas.
    Canvas(Modifier.size(iconSize).graphicsLayer { rotationZ = rot }) {
        val stroke = 1.5.dp.toPx()
        // Ends sit at 32% height and the tip at 68%, a downward V when closed. At 8dp the ends are
        // at about 2.6dp and the tip at 5.4dp.
        val yTop = size.height * 0.32f
        val vertex = Offset(size.width * 0.5f, size.height * 0.68f)
        drawLine(tint, Offset(size.width * 0.12f, yTop), vertex, stroke, cap = StrokeCap.Round)
        drawLine(tint, Offset(size.width * 0.88f, yTop), vertex, stroke, cap = StrokeCap.Round)
    }
}
