package live.lifedice.app.ui

import live.lifedice.app.data.ApiException
import live.lifedice.app.data.L
import live.lifedice.app.data.Net
import live.lifedice.app.data.OkResponse

// 注销账户:POST /api/auth/delete-account{confirm:"DELETE"} -> 登出
suspend fun deleteAccount(token: String, onLogout: () -> Unit, onError: (String) -> Unit) {
    try {
        // Sends confirm "DELETE" in the body. A failure goes to onError and the user stays signed
        // in, since the account still exists.
        Net.json.decodeFromString<OkResponse>(Net.requestRaw("/api/auth/delete-account", "POST", mapOf("confirm" to "DELETE"), token))
    } catch (e: Exception) {
        onError((e as? ApiException)?.userMessage ?: if (L.en) "Couldn't delete the account" else "注销失败")
        return
    }
    onLogout()
}
