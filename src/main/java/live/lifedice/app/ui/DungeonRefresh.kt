/*
 * Reloads the dungeon for the date currently shown, keeping a refreshing flag true for the whole
 * load.
 */
package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import live.lifedice.app.data.Dungeon
import live.lifedice.app.data.TaskSelection

/**
 * 置上刷新中标记，按当前显示的日期重新加载副本。
 */
internal suspend fun refreshDungeon(
    refreshing: MutableState<Boolean>,
    activeDate: MutableState<String>,
    token: String,
    onNeedsChart: () -> Unit,
    loading: MutableState<Boolean>,
    dg: MutableState<Dungeon?>,
    error: MutableState<String?>,
    isMember: MutableState<Boolean>,
    taskSel: MutableState<TaskSelection?>,
    checkedDates: MutableState<Set<String>>,
) {
    refreshing.value = true
    // activeDate is read once here, before the load suspends.
    loadDungeon(token, onNeedsChart, loading, dg, error, isMember, taskSel, checkedDates, activeDate.value, false)
    // Cleared only after loadDungeon has returned.
    refreshing.value = false
}
