package live.lifedice.app.ui

import androidx.compose.ui.graphics.Color

/** 一条雷达维度：标签、百分比数值、对应颜色。 */
data class RadarAxis(val label: String, val value: Double, val color: Color)
