/*
 * Process-wide stream of payload-less events.
 */
package live.lifedice.app.data

import kotlinx.coroutines.flow.MutableSharedFlow

// 简单的事件总线
object AuthEvents {
    /**
     * The one buffered slot lets tryEmit return without suspending when collectors lag.
     */
    val unauthorized = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
}
