package live.lifedice.app.ui

import live.lifedice.app.data.Net
import live.lifedice.app.data.OkResponse

// 注销账户:POST /api/auth/delete-account{confirm:"DELETE"} -> 登出
suspend fun deleteAccount(token: String, onLogout: () -> Unit) {
    try {
        // Sends confirm "DELETE" in the body. Errors are swallowed, so logout happens even if
        // deletion failed.
        Net.json.decodeFromString<OkResponse>(Net.requestRaw("/api/auth/delete-account", "POST", mapOf("confirm" to "DELETE"), token))
    } catch (_: Exception) {
    }
    onLogout()
}
