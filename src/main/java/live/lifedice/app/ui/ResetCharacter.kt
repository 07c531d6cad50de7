package live.lifedice.app.ui

import live.lifedice.app.data.ApiException
import live.lifedice.app.data.L
import live.lifedice.app.data.Net
import live.lifedice.app.data.OkResponse

// 重塑角色 -> 等同登出
suspend fun resetCharacter(token: String, onLogout: () -> Unit, onError: (String) -> Unit) {
    try {
        // A failure goes to onError and the user stays signed in, since the chart still stands.
        Net.json.decodeFromString<OkResponse>(Net.requestRaw("/api/character/reset", "POST", emptyMap<String, Any>(), token))
    } catch (e: Exception) {
        onError((e as? ApiException)?.userMessage ?: if (L.en) "Couldn't delete the character" else "删除角色失败")
        return
    }
    onLogout()
}
