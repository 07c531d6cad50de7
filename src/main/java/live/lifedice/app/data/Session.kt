/*
 * Holds the session as Compose-observable state, so UI recomposes when login, chart card, remote
 * config or update info change. bootstrap loads remote config, then restores the user if a stored
 * token exists, marks booted, and checks for a self-update in the background. Registration keeps
 * its invite code and display name until createChart sends them with the first chart request. A
 * collector started at construction logs out and raises forcedLogout when an unauthorized event
 * arrives while a token is held. The locale lives in the companion and is persisted in shared
 * preferences.
 */
package live.lifedice.app.data

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import live.lifedice.app.BuildConfig

/**
 * 版本比较工具：按 "." 分段逐段比较数字，无法解析或缺失的段按 0 处理。
 *
 * 判定: a < b → true；a == b 或 a > b → false。
 */
fun versionLessThan(a: String, b: String): Boolean {
    // Non-numeric segments become 0, so "1.2.x" compares like "1.2.0".
    val na = a.split(".").map { it.toIntOrNull() ?: 0 }
    val nb = b.split(".").map { it.toIntOrNull() ?: 0 }
    // The shorter version is padded with zeros: "1.2" vs "1.2.1" gives 0 < 1, true; "1.2" vs
    // "1.2.0" returns false.
    val max = maxOf(na.size, nb.size)
    for (i in 0 until max) {
        val x = na.getOrElse(i) { 0 }
        val y = nb.getOrElse(i) { 0 }
        if (x != y) return x < y
    }
    return false
}

/** Auth/chart session, remote-config snapshot and the app locale. */
class Session {
    var user by mutableStateOf<AuthUser?>(null); private set
    var card by mutableStateOf<CardResponse?>(null)
    var booted by mutableStateOf(false); private set
    var forcedLogout by mutableStateOf(false)
    // Remote-config snapshot.
    var mustUpdate by mutableStateOf(false); private set     // server min-version gate
    var flags by mutableStateOf<Map<String, Boolean>>(emptyMap()); private set
    var banner by mutableStateOf<AppBanner?>(null); private set
    var updateUrl: String = "https://play.google.com/store/apps/details?id=live.lifedice.app"; private set
    var softUpdate by mutableStateOf<LatestBuild?>(null)      // in-app self-update available
    /**
     * Read once at construction, so a saved login survives restarts until logout clears it.
     */
    internal var token: String? = TokenStore.read()
    val hasChart get() = user?.characterName != null || user?.className != null
    val isLoggedIn get() = token != null
    val authToken get() = token

    /**
     * SupervisorJob keeps a failing child from cancelling the unauthorized collector.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var pendingInviteCode: String? = null
    private var pendingCharacterName: String? = null

    init {
        // 会话过期集中处理（任一请求 401 → Net 广播 → 登出并标记 forcedLogout）
        scope.launch {
            AuthEvents.unauthorized.collect {
                // The token check makes repeated 401s after logout no-ops.
                if (token != null) { logout(); forcedLogout = true }
            }
        }
    }

    /** 冷启动水合。先拉远端配置再恢复登录态,标记 booted 后检查自更新。 */
    suspend fun bootstrap() {
        loadConfig()
        // refreshMe swallows errors, so booted is set even if restoring the user fails.
        if (token != null) refreshMe()
        booted = true
        // Launched, not awaited, so bootstrap returns without waiting on the update check.
        scope.launch { checkSoftUpdate() }
    }

    /** 自更新：读 latest.json，版本更高且有下载链即提示。任何失败静默忽略。 */
    private suspend fun checkSoftUpdate() {
        val info = try {
            withContext(Dispatchers.IO) {
                val conn = (URL("${Net.baseUrl}/downloads/latest.json").openConnection() as HttpURLConnection).apply {
                    connectTimeout = 10_000; readTimeout = 10_000
                }
                try {
                    // A non-2xx response yields null, which returns early just like an exception.
                    if (conn.responseCode in 200..299)
                        Net.json.decodeFromString(LatestBuild.serializer(), conn.inputStream.bufferedReader().use { it.readText() })
                    else null
                } finally { conn.disconnect() }
            }
        } catch (_: Exception) { null } ?: return
        // A missing versionCode counts as 0 and never prompts; server 42 against installed 41 with
        // a url sets softUpdate.
        if ((info.versionCode ?: 0) > BuildConfig.VERSION_CODE && !info.url.isNullOrEmpty()) softUpdate = info
    }

    suspend fun loadConfig() {
        val cfg = try {
            Net.json.decodeFromString(AppConfig.serializer(), Net.requestRaw("/api/app/config", "GET"))
        } catch (_: Exception) { return }
        flags = cfg.flags ?: emptyMap()
        banner = cfg.banner
        if (!cfg.updateUrl.isNullOrEmpty()) updateUrl = cfg.updateUrl
        // With forceUpdate true, installed "1.4" and minVersion "1.4.1", mustUpdate becomes true.
        if (cfg.forceUpdate == true && cfg.minVersion != null && versionLessThan(BuildConfig.VERSION_NAME, cfg.minVersion)) {
            mustUpdate = true
        }
    }

    /** Feature kill-switch, default ON (missing/unknown flag enabled). */
    fun feature(key: String) = flags[key] != false

    suspend fun register(identifier: String, password: String, invite: String, displayName: String = "") {
        val body = mutableMapOf<String, Any>("identifier" to identifier, "password" to password).apply {
            if (invite.isNotEmpty()) put("inviteCode", invite)
            if (displayName.isNotEmpty()) put("displayName", displayName)
        }
        val res = Net.json.decodeFromString(AuthResponse.serializer(), Net.requestRaw("/api/auth/register", "POST", body))
        applyAuth(res)
        // Stored only after the request and decode succeed; a failed registration keeps nothing.
        if (invite.isNotEmpty()) pendingInviteCode = invite
        if (displayName.isNotEmpty()) pendingCharacterName = displayName
        Analytics.track("v2_register")
    }

    suspend fun login(identifier: String, password: String) {
        val res = Net.json.decodeFromString(
            AuthResponse.serializer(),
            Net.requestRaw("/api/auth/login", "POST", mapOf("identifier" to identifier, "password" to password)),
        )
        applyAuth(res)
        Analytics.track("v2_login")
        // Login reloads the full user from /api/auth/me; register relies on the user in the auth
        // response.
        refreshMe()
    }

    suspend fun refreshMe() {
        val t = token ?: return
        try {
            user = Net.json.decodeFromString(MeResponse.serializer(), Net.requestRaw("/api/auth/me", "GET", token = t)).user
        } catch (e: Exception) {
            // 401 的整体清理由 Net → AuthEvents → init 里的 collector 集中处理。
        }
    }

    /** POST /api/cards to create the chart, then refresh the user. */
    suspend fun createChart(year: Int, month: Int, day: Int, hour: Int, gender: Gender) {
        // Cleared first so a failed request leaves no stale card.
        card = null
        val body = mutableMapOf<String, Any>(
            "year" to "$year", "month" to "$month", "day" to "$day", "hour" to "$hour", "minute" to "0",
            "gender" to (if (gender == Gender.Male) "male" else "female"),
        )
        pendingInviteCode?.let { body["inviteCode"] = it }
        pendingCharacterName?.takeIf { it.isNotEmpty() }?.let { body["characterName"] = it }
        card = Net.json.decodeFromString(
            CardResponse.serializer().nullable,
            Net.requestRaw("/api/cards", "POST", body, token),
        )
        // Cleared only on success, so a failed create keeps them for a retry.
        pendingInviteCode = null; pendingCharacterName = null
        Analytics.track("v2_chart_create")
        refreshMe()
    }

    /** 只拉结果卡：POST /api/cards，空请求体。 */
    suspend fun fetchCard() {
        // The nullable serializer accepts a JSON null, leaving card null.
        card = Net.json.decodeFromString(
            CardResponse.serializer().nullable,
            Net.requestRaw("/api/cards", "POST", emptyMap<String, Any>(), token),
        )
    }

    /**
     * Also drops pending registration data so it cannot reach another account's chart.
     */
    fun logout() { token = null; user = null; card = null; pendingInviteCode = null; pendingCharacterName = null; TokenStore.clear() }

    private fun applyAuth(res: AuthResponse) {
        // A missing or empty token keeps the current one; a null user keeps the current user.
        res.token?.takeIf { it.isNotEmpty() }?.let { token = it; TokenStore.write(it) }
        res.user?.let { user = it }
    }

    companion object {
        /** App locale: "zh" | "en". Default zh, follow system English to en (zh-* → zh). */
        val localeState: MutableState<String> = mutableStateOf(resolveLocale())

        private fun resolveLocale(): String {
            val stored = try { AppCtx.app.getSharedPreferences("lifedice", Context.MODE_PRIVATE).getString("app.locale", null) } catch (_: Exception) { null }
            // A stored "zh" or "en" wins; otherwise a system language of "en" gives en, and
            // anything else gives zh.
            return if (stored == "zh" || stored == "en") stored else if (Locale.getDefault().language == "en") "en" else "zh"
        }

        fun setLocale(l: String) {
            // A failed preferences write is ignored, so the choice then lasts only in memory.
            try { AppCtx.app.getSharedPreferences("lifedice", Context.MODE_PRIVATE).edit().putString("app.locale", l).apply() } catch (_: Exception) {}
            localeState.value = l
        }
    }
}
