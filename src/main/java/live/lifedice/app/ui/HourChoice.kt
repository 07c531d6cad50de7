package live.lifedice.app.ui

import live.lifedice.app.data.L

/** 时辰选项；display 按当前语言返回中文或英文标签。 */
data class HourChoice(
    val id: Int, val label: String, val labelEn: String, val hourIdx: Int, val lateZi: Boolean, val known: Boolean,
) { val display: String get() = if (L.en) labelEn else label }
