/*
 * Animates scrolling to the stored pixel offset of the quest row.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableIntState

/** 滚动到副本状态行的位置 */
internal suspend fun scrollToQuest(scrollState: ScrollState, questY: MutableIntState) {
    // The offset is read at call time.
    scrollState.animateScrollTo(questY.intValue)
}
