/*
 * Queues analytics events on one daemon thread and posts them in batches to /api/track. track
 * builds an entry and hands it to that thread, which starts a 10-second periodic flush once, drops
 * the oldest entries beyond 200, and flushes once 20 are waiting; flush() triggers the same send
 * on demand. Each send takes at most 50 events, and a failed send is ignored, so those events are
 * lost.
 */
package live.lifedice.app.data

import java.util.concurrent.Executors
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import live.lifedice.app.BuildConfig

/**
 * 静默埋点:事件先入队,再批量上报到 /api/track。
 */
object Analytics {
    // 单线程守护执行器:队列与定时器状态只在这一个线程上访问,无需加锁
    private val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "lifedice-analytics").apply { isDaemon = true }
        }.asCoroutineDispatcher()
    )
    private val queue = ArrayDeque<Map<String, Any?>>()
    private var timerStarted = false

    fun track(event: String, target: String? = null) {
        val entry = mapOf<String, Any?>(
            "recordId" to null,
            "action" to event.take(64),
            "target" to (target ?: "").take(200),
            "path" to pseudoPath(event, target ?: ""),
        )
        scope.launch {
            ensureTimer()
            queue.addLast(entry)
            while (queue.size > 200) queue.removeFirst() // 丢最老的
            if (queue.size >= 20) flushLocked()
        }
    }

    /** 立即异步上报队列中的事件 */
    fun flush() {
        scope.launch { flushLocked() }
    }

    private fun ensureTimer() {
        if (timerStarted) return
        // Set before launching the loop, so later calls on the same thread return early and never
        // start a second timer.
        timerStarted = true
        scope.launch {
            while (true) {
                delay(10_000)
                flushLocked()
            }
        }
    }

    private fun flushLocked() {
        if (queue.isEmpty()) return
        // With 73 queued, this removes the oldest 50 and leaves 23 for the next trigger.
        val batch = (0 until minOf(queue.size, 50)).map { queue.removeFirst() }
        val body = mapOf<String, Any?>(
            "events" to batch,
            "platform" to "android",
            "app_version" to BuildConfig.VERSION_NAME,
        )
        try {
            Net.httpOnce("/api/track", "POST", body, TokenStore.read())
        } catch (_: Exception) {
        }
    }

    /**
     * Unlisted actions fall back to the target, so target "home" gives "/home" and an empty target
     * gives "/".
     */
    private fun pseudoPath(action: String, target: String): String = when (action) {
        "v2_cast_roll" -> "/cast"
        "v2_dungeon_select" -> "/dungeon"
        "v2_purchase_success", "v2_purchase_restore", "v2_redeem" -> "/account"
        "v2_chart_create" -> "/benming"
        else -> if (target.isEmpty()) "/" else "/$target"
    }
}
