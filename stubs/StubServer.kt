// Stand-in for the app's server, used by the tests and the start command (not the real server).
//
// Use:   val server = StubServer(); val base = server.start(); System.setProperty("lifedice.api", base)
//        ... server.stop()
// It binds 127.0.0.1 on a free port and keeps users, tokens, charts and billing grants in memory.
//
// Adding endpoints (in your own file in stubs/):
//   1. Write `internal fun installDungeonRoutes() { StubServer.route("GET", "/api/dungeon") { call -> ... } }`.
//      Patterns may hold `{name}` segments: route("POST", "/api/friends/requests/{id}") gives call.params["id"].
//   2. Add `::installDungeonRoutes` to INSTALLERS below (the one line to touch in this file).
//   In a handler:
//     call.body (JsonObject, {} when empty), call.str("year") (a body field as text), call.query["date"],
//     call.params["id"], call.user (StubUser?) or call.requireUser() (answers 401 when there is none),
//     call.server (this stand-in: users, tokens, state(key){...} for the data your endpoints keep).
//   Answer with call.ok(jsonElement), call.okAs(dataClassValue), call.answer(status, jsonText),
//   or call.fail(status, "message"), which answers {"error": "message"} and ends the handler.
//
// Errors are always {"error": "<message>"} with the status; Net should read `error` (or `message`)
// into ApiException(code, message), so the app shows the server's own message.
//
// Settings: /api/app/config and /downloads/latest.json are read at each request from a JSON file:
// the constructor's file, else the system property `lifedice.stub.settings`, else
// stubs/stub-settings.json (a missing file counts as {}). Its keys:
//   {"minVersion": "2.0.2", "forceUpdate": false, "updateUrl": "", "flags": {}, "banner": null,
//    "latest": {"versionCode": 23, "versionName": "2.0.2", "url": ""}}
// /api/app/config answers every key but "latest"; /downloads/latest.json answers "latest".
//
// Test-facing: server.grant(identifier, "vol_love") sets a billing feature; server.events lists the
// events received on /api/track; server.userByIdentifier(identifier) reads a stored user.
package live.lifedice.app.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

/** Every file in stubs/ that adds routes lists its installer here. */
private val INSTALLERS: List<() -> Unit> = listOf(::installCoreRoutes, ::installCardRoutes, ::installDungeonRoutes, ::installCastRoutes, ::installAccountRoutes, ::installGuideRoutes, ::installBondsRoutes)

val StubJson = Json { ignoreUnknownKeys = true; encodeDefaults = false; explicitNulls = false }

/** A chart's birth data, as the app sends it. */
data class Birth(val year: Int, val month: Int, val day: Int, val hour: Int, val minute: Int, val gender: String)

class StubUser(
    val id: Int,
    val identifier: String,
    var password: String,
    var displayName: String?,
) {
    var birth: Birth? = null
    var characterName: String? = null
    var inviteCode: String? = null
    var chartCreatedAt: String? = null
    /** Billing features granted by a test (names of BillingFeatures' fields). */
    val grants = mutableSetOf<String>()
}

/** Thrown by call.fail; the server answers {"error": message} with the status. */
class StubError(val status: Int, message: String) : Exception(message)

class Call(val server: StubServer, private val ex: HttpExchange, val params: Map<String, String>) {
    val method: String = ex.requestMethod.uppercase()
    val query: Map<String, String> = parseQuery(ex.requestURI.rawQuery)
    private val bodyText: String = ex.requestBody.bufferedReader().readText()
    val body: JsonObject by lazy {
        if (bodyText.isBlank()) JsonObject(emptyMap())
        else try { Json.parseToJsonElement(bodyText) as? JsonObject ?: JsonObject(emptyMap()) }
        catch (_: Exception) { fail(400, "Body is not JSON") }
    }
    val token: String? = ex.requestHeaders.getFirst("Authorization")
        ?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
    val user: StubUser? get() = token?.let { server.tokens[it] }?.let { server.users[it] }
    var answered = false; private set

    fun requireUser(): StubUser = user ?: fail(401, "Please log in again")
    /** A body field as text (numbers and booleans too), or null when absent or JSON null. */
    fun str(key: String): String? = (body[key] as? JsonPrimitive)?.contentOrNull
    fun fail(status: Int, message: String): Nothing = throw StubError(status, message)
    fun ok(json: JsonElement) = answer(200, json.toString())
    inline fun <reified T> okAs(value: T) = answer(200, StubJson.encodeToString(value))

    fun answer(status: Int, jsonText: String) {
        val bytes = jsonText.toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
        answered = true
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore("="); val v = it.substringAfter("=", "")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
}

class StubServer(private val settingsFile: File? = null) {
    val users = mutableMapOf<Int, StubUser>()
    /** token → user id */
    val tokens = mutableMapOf<String, Int>()
    private val tracked = mutableListOf<JsonObject>()
    private val extra = mutableMapOf<String, Any>()
    private var nextId = 1
    private var http: HttpServer? = null

    /** Events received on /api/track, oldest first (a copy). */
    val events: List<JsonObject> get() = synchronized(this) { tracked.toList() }

    fun start(): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        s.createContext("/") { ex -> synchronized(this) { handle(ex) } }
        s.start()
        http = s
        return "http://127.0.0.1:${s.address.port}"
    }

    fun stop() { http?.stop(0); http = null }

    /** A test's own grant of a billing feature (a BillingFeatures field name, e.g. "vol_love"). */
    fun grant(identifier: String, feature: String) = synchronized(this) {
        require(feature in FEATURES) { "unknown feature $feature" }
        val u = requireNotNull(userByIdentifier(identifier)) { "no user $identifier" }
        u.grants += feature
    }

    fun userByIdentifier(identifier: String): StubUser? = synchronized(this) {
        users.values.firstOrNull { it.identifier.equals(identifier.trim(), ignoreCase = true) }
    }

    /** Per-server state kept by other routes files, e.g. state("friends") { mutableListOf<Friend>() }. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> state(key: String, init: () -> T): T = extra.getOrPut(key, init) as T

    fun addUser(identifier: String, password: String, displayName: String?): StubUser =
        StubUser(nextId++, identifier.trim(), password, displayName).also { users[it.id] = it }

    fun newToken(u: StubUser): String = UUID.randomUUID().toString().also { tokens[it] = u.id }

    fun deleteUser(u: StubUser) { users.remove(u.id); tokens.values.removeAll { it == u.id } }

    fun recordEvent(e: JsonObject) { tracked += e }

    /** The settings file's JSON, read now. */
    fun settings(): JsonObject {
        val f = settingsFile ?: System.getProperty("lifedice.stub.settings")?.let(::File) ?: File("stubs/stub-settings.json")
        return if (f.isFile) Json.parseToJsonElement(f.readText()).jsonObject else JsonObject(emptyMap())
    }

    private fun handle(ex: HttpExchange) {
        var call: Call? = null
        try {
            val path = ex.requestURI.path.trimEnd('/').ifEmpty { "/" }
            // Literal segments beat {name} segments; among equals, the route added last wins.
            val hit = routes.mapNotNull { r -> r.match(ex.requestMethod.uppercase(), path)?.let { r to it } }
                .minByOrNull { it.second.size }
            call = Call(this, ex, hit?.second ?: emptyMap())
            if (hit == null) call.fail(404, "Not found")
            hit.first.handler(call)
            if (!call.answered) call.fail(500, "The stand-in gave no answer")
        } catch (e: StubError) {
            errorReply(ex, call, e.status, e.message ?: "")
        } catch (e: Exception) {
            errorReply(ex, call, 500, "Stand-in error: ${e.message}")
        } finally { ex.close() }
    }

    private fun errorReply(ex: HttpExchange, call: Call?, status: Int, message: String) {
        if (call?.answered == true) return
        val text = buildJsonObject { put("error", JsonPrimitive(message)) }.toString()
        (call ?: Call(this, ex, emptyMap())).answer(status, text)
    }

    private class Route(val method: String, pattern: String, val handler: (Call) -> Unit) {
        val parts = pattern.trimEnd('/').split("/")
        fun match(m: String, path: String): Map<String, String>? {
            val segs = path.split("/")
            if (m != method || segs.size != parts.size) return null
            val params = mutableMapOf<String, String>()
            for (i in parts.indices) {
                val p = parts[i]
                if (p.startsWith("{") && p.endsWith("}") && segs[i].isNotEmpty()) params[p.trim('{', '}')] = URLDecoder.decode(segs[i], "UTF-8")
                else if (p != segs[i]) return null
            }
            return params
        }
    }

    companion object {
        val FEATURES = listOf("guide_plus", "bond_rewards", "membership", "vol_prosperity", "vol_love", "vol_health", "vol_destiny")
        private val routes = mutableListOf<Route>()

        /** Adds a route for every StubServer; a later route for the same method and path wins. */
        @Synchronized
        fun route(method: String, pattern: String, handler: (Call) -> Unit) {
            routes.add(0, Route(method.uppercase(), pattern, handler))
        }

        init { INSTALLERS.forEach { it() } }
    }
}
