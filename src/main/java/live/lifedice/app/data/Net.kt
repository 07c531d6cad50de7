/*
 * Sends requests to the app's server and returns either the raw reply text or a decoded object.
 * Suspending callers use request or requestAs, which go through requestRaw. requestRaw moves the
 * blocking httpOnce onto the IO dispatcher. httpOnce opens one HttpURLConnection, writes the body,
 * checks the status, and then either returns the text or throws. toJson converts non-String
 * bodies, and serverMessage pulls a message out of error bodies. The json instance is shared with
 * callers that decode raw text themselves.
 */
package live.lifedice.app.data

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * HTTP client for the app's server. Bodies are a Map (encoded to JSON), null, or an already encoded
 * JSON String. A non-2xx reply throws ApiException(code, server message); a 401 also tells
 * AuthEvents, and no reply at all throws ApiException(-1, "").
 */
object Net {
    /** Production origin, unless the JVM system property `lifedice.api` names another. */
    val baseUrl: String get() = System.getProperty("lifedice.api") ?: "https://portal.example"

    /**
     * Keys the server sends that the target class lacks are skipped, so extra reply fields don't
     * fail decoding.
     */
    val json = Json { ignoreUnknownKeys = true }

    /**
     * Runs the blocking httpOnce on Dispatchers.IO, so a caller on the main thread suspends
     * instead of blocking.
     */
    suspend fun requestRaw(path: String, method: String, body: Any? = null, token: String? = null): String =
        withContext(Dispatchers.IO) { httpOnce(path, method, body, token) }

    /**
     * Inline and reified so the serializer for T is resolved at the call site; decoding errors
     * reach the caller unchanged.
     */
    suspend inline fun <reified T> request(path: String, method: String, body: Any? = null, authToken: String? = null): T =
        json.decodeFromString<T>(requestRaw(path, method, body, authToken))

    /**
     * Same as request under another name; it simply delegates.
     */
    suspend inline fun <reified T> requestAs(path: String, method: String, body: Any? = null, authToken: String? = null): T =
        request(path, method, body, authToken)

    /** One blocking request on the calling thread. */
    fun httpOnce(path: String, method: String, body: Any?, token: String?): String {
        val conn = (URL(baseUrl + path).openConnection() as HttpURLConnection)
        try {
            // Connecting may take up to 15 s and each read up to 30 s before an IOException ends
            // the call.
            conn.connectTimeout = 15_000; conn.readTimeout = 30_000
            conn.requestMethod = method
            conn.setRequestProperty("Accept", "application/json")
            token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")
                // A String body is sent unchanged; anything else is encoded by toJson. toByteArray
                // writes UTF-8.
                val text = body as? String ?: toJson(body).toString()
                conn.outputStream.use { it.write(text.toByteArray()) }
            }
            val code = conn.responseCode
            // Failed replies are read from errorStream, which can be null; the text is then empty.
            val text = (if (code in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader()?.use { it.readText() } ?: ""
            if (code in 200..299) return text
            // tryEmit does not suspend, so it can be called from this blocking function; the
            // ApiException is still thrown afterwards.
            if (code == 401) AuthEvents.unauthorized.tryEmit(Unit)
            throw ApiException(code, serverMessage(text))
        } catch (e: IOException) {
            // Connection failures and timeouts become code -1 with an empty message.
            throw ApiException(-1, "")
        } finally {
            // Runs on every path, including returns and throws, so the connection is always
            // released.
            conn.disconnect()
        }
    }

    /**
     * Prefers "error" over "message". For {"message":"x"} it returns x. Non-JSON text, a
     * non-object, or a non-primitive field throws inside the try and yields an empty string.
     */
    private fun serverMessage(text: String): String = try {
        val o = json.parseToJsonElement(text).jsonObject
        (o["error"] ?: o["message"])?.jsonPrimitive?.content ?: ""
    } catch (_: Exception) { "" }

    /**
     * Recursive. Map keys become strings through toString, maps and iterables recurse into objects
     * and arrays, and any other type is sent as its toString in a JSON string.
     */
    private fun toJson(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is Map<*, *> -> JsonObject(v.entries.associate { (k, x) -> k.toString() to toJson(x) })
        is Iterable<*> -> JsonArray(v.map { toJson(it) })
        else -> JsonPrimitive(v.toString())
    }
}
