package live.lifedice.app.ui

import androidx.compose.ui.graphics.Color

/** One stat row: key, label, base and season values, their delta, and a display color. */
internal data class StatRow(
    val key: String,
    val label: String,
    val base: Double,
    val season: Double,
    val delta: Double,
    val color: Color,
)
