/*
 * Holds one process-wide string map, empty until a caller replaces it.
 */
package live.lifedice.app.ui

/** 全局共享的字符串缓存。 */
object GuideHubHooks {
    var cache: Map<String, String> = emptyMap()
}
