package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import live.lifedice.app.data.Dungeon
import live.lifedice.app.data.TaskSelection

/** 表示中の日付でダンジョンを再読み込み */
internal suspend fun reloadDungeonAgain(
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
    // The date is captured before suspending, so if activeDate changes during the load, the date
    // already requested is still used.
    val seedActive = activeDate.value
    loadDungeon(token, onNeedsChart, loading, dg, error, isMember, taskSel, checkedDates, seedActive)
}
