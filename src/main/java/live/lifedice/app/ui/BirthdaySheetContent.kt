/*
 * Renders the body of a birth-date sheet: a header whose close action sets showDate to false, then
 * a row of three wheel pickers for year, month and day sized by weight. Every picker reads and
 * writes caller-owned int states, so the chosen date lives outside this composable. The day list
 * is rebuilt from daysInMonth on each recomposition.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.BirthdaySheetContent(
    en: Boolean, showDate: MutableState<Boolean>,
    nowYear: Int, year: MutableIntState, month: MutableIntState, day: MutableIntState
) {
    SheetHeader(if (en) "Date of birth" else "出生日期", if (en) "Gregorian (solar) calendar" else "公历(阳历)") { showDate.value = false }
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Changing year or month clamps the day to the new month's length.
        val years = (1920..nowYear).map { if (en) "$it" else "${it}年" }
        // The wheel index is the year minus 1920, so 1990 sits at index 70. This assumes the year
        // state stays within 1920..nowYear.
        WheelPicker(years, year.intValue - 1920, { i -> year.intValue = 1920 + i; day.intValue = minOf(day.intValue, daysInMonth(year.intValue, month.intValue)) }, Modifier.weight(1.2f))
        val months = (1..12).map { if (en) MONTHS_EN[it - 1] else "${it}月" }
        // The month state is 1-based while the wheel index is 0-based, so index 0 maps to month 1.
        WheelPicker(months, month.intValue - 1, { i -> month.intValue = i + 1; day.intValue = minOf(day.intValue, daysInMonth(year.intValue, month.intValue)) }, Modifier.weight(1f))
        val days = (1..daysInMonth(year.intValue, month.intValue)).map { if (en) "$it" else "${it}日" }
        // The coerceIn keeps the selected index inside the current day list. For example, a day of
        // 31 in a 30-day month shows index 29.
        WheelPicker(days, (day.intValue - 1).coerceIn(0, daysInMonth(year.intValue, month.intValue) - 1), { i -> day.intValue = i + 1 }, Modifier.weight(1f))
    }
    Spacer(Modifier.height(20.dp))
}
