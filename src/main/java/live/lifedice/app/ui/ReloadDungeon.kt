package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import live.lifedice.app.data.Dungeon
import live.lifedice.app.data.TaskSelection

/**
 * 按当前显示的日期重新加载副本。
 * The date is captured before suspending, so if activeDate changes during the load, the date
 * already requested is still used.
 */
internal suspend fun reloadDungeon(
    activeDate: MutableState<String>,
    token: String,
    onNeedsChart: () -> Unit,
    loading: MutableState<Boolean>,
    dg: MutableState<Dungeon?>,
    error: MutableState<String?>,
    isMember: MutableState<Boolean>,
    taskSel: MutableState<TaskSelection?>,
    checkedDates: MutableState<Set<String>>,
) = loadDungeon(token, onNeedsChart, loading, dg, error, isMember, taskSel, checkedDates, activeDate.value)
