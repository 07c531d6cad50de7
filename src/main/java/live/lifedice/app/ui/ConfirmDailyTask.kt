package live.lifedice.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.CancellationException

import live.lifedice.app.data.Analytics
import live.lifedice.app.data.ApiException
import live.lifedice.app.data.DailyTask
import live.lifedice.app.data.L
import live.lifedice.app.data.Net
import live.lifedice.app.data.Session
import live.lifedice.app.data.TaskSelectResponse
import live.lifedice.app.data.TaskSelection

/**
 * Body of POST /api/daily-task-select. Null task fields go out as empty strings and missing stars
 * as 0, so the request body never holds nulls.
 */
internal fun taskSelectBody(task: DailyTask) = mapOf(
    "taskKey" to task.key.orEmpty(),
    "taskName" to task.name.orEmpty(),
    "taskIcon" to task.icon.orEmpty(),
    "taskDesc" to task.desc.orEmpty(),
    "taskAdvice" to task.advice.orEmpty(),
    "taskStars" to (task.stars ?: 0)
)

/** 提交选中的每日任务并封印今日;403 时弹出付费墙 */
suspend fun confirmDailyTask(
    task: DailyTask,
    session: Session,
    haptic: HapticFeedback,
    onQuestLocked: () -> Unit,
    confirmTask: MutableState<DailyTask?>,
    locked: MutableState<TaskSelection?>,
    sealedQuest: MutableState<Boolean>,
    confirmPaywall: MutableState<Boolean>,
    err: MutableState<String?>,
    confirming: MutableState<Boolean>
) {
    try {
        val res: TaskSelectResponse = Net.json.decodeFromString(
            TaskSelectResponse.serializer(),
            Net.requestRaw("/api/daily-task-select", "POST", taskSelectBody(task), session.authToken)
        )
        // State changes only after the response decodes, so any failure keeps the dialog open and
        // the previous selection.
        confirmTask.value = null
        locked.value = res.selection
        sealedQuest.value = true
        Analytics.track("v2_task_select", task.key ?: "")
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        onQuestLocked()
    } catch (e: ApiException) {
        // A 403 opens the paywall instead of showing an error message.
        if (e.code == 403) confirmPaywall.value = true
        else err.value = e.userMessage
    } catch (e: CancellationException) {
        // The screen's scope is gone: stop here, with no message.
        throw e
    } catch (e: Exception) {
        err.value = if (L.en) "Something went wrong — please try again later" else "出了点问题,请稍后重试"
    }
    // Runs after success and after either handled failure, so confirming is cleared in every
    // handled case.
    confirming.value = false
}
