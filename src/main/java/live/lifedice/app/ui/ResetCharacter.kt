package live.lifedice.app.ui

import live.lifedice.app.data.Net
import live.lifedice.app.data.OkResponse

// 重塑角色 -> 等同登出
suspend fun resetCharacter(token: String, onLogout: () -> Unit) {
    try {
        // Errors are ignored, so logout runs even if the reset failed.
        Net.json.decodeFromString<OkResponse>(Net.requestRaw("/api/character/reset", "POST", emptyMap<String, Any>(), token))
    } catch (_: Exception) {
    }
    onLogout()
}
