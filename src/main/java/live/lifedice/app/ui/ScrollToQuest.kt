package live.lifedice.app.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableIntState

/** ダンジョンのステータス行の位置までスクロール */
internal suspend fun scrollToQuest(scrollState: ScrollState, questY: MutableIntState) {
    // The target is read once, so later questY updates don't redirect this scroll.
    val y = questY.intValue
    scrollState.animateScrollTo(y)
}
