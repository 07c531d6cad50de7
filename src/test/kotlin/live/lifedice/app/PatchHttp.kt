/*
 * Lets JVM tests send methods such as PATCH by installing, once per process, a
 * URLStreamHandlerFactory for http whose connections go through one shared java.net.http client
 * while active is set. install can be called again and again: later calls only set active, because
 * the JDK allows the factory to be set just once per JVM. Each Connection buffers the request
 * body, sends on the first call that needs the response, and keeps that response for every later
 * call.
 */
package live.lifedice.app

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLStreamHandler
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

/**
 * The JVM's HttpURLConnection refuses PATCH, which Android's accepts. While [active], http URLs open
 * this connection instead: the same calls, sent through java.net.http; otherwise the JDK's own.
 */
object PatchHttp {
    /** Made before the factory is set, so it keeps the JDK's http handler. */
    private val plain = URL("http://127.0.0.1/")
    /**
     * Guards the single setURLStreamHandlerFactory call, since a second call would throw.
     */
    private var installed = false
    /**
     * Volatile, so handler calls on other threads see the current value; nothing here sets it back
     * to false.
     */
    @Volatile var active = false

    @Synchronized fun install() {
        active = true
        if (installed) return
        // Returning null for other protocols leaves them with the JDK's own handlers.
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "http") null else object : URLStreamHandler() {
                // When inactive, URL(plain, spec) with the same http protocol reuses plain's
                // handler, so the request goes through the JDK's own connection.
                override fun openConnection(u: URL) = if (active) Connection(u) else URL(plain, u.toString()).openConnection()
            }
        }
        installed = true
    }

    /**
     * One client for all connections: HTTP/1.1, with a 15 s connect timeout.
     */
    private val client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).connectTimeout(Duration.ofSeconds(15)).build()

    private class Connection(u: URL) : HttpURLConnection(u) {
        private val body = ByteArrayOutputStream()
        private var res: HttpResponse<ByteArray>? = null

        // Stores any method as given, bypassing the superclass check that rejects PATCH.
        override fun setRequestMethod(m: String) { method = m }
        override fun getOutputStream() = body
        // Nothing is sent here; the request goes out on the first call to send().
        override fun connect() {}
        override fun disconnect() {}
        override fun usingProxy() = false

        // The response is built once and cached in res. A read timeout of 0 means 30 s, and the
        // buffered body is sent only when doOutput is set.
        private fun send(): HttpResponse<ByteArray> = res ?: run {
            val req = HttpRequest.newBuilder(url.toURI()).timeout(Duration.ofMillis(if (readTimeout > 0) readTimeout.toLong() else 30_000))
                .method(method, if (doOutput) HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()) else HttpRequest.BodyPublishers.noBody())
            // Every value of each request header is copied over.
            requestProperties.forEach { (k, vs) -> vs.forEach { req.header(k, it) } }
            client.send(req.build(), HttpResponse.BodyHandlers.ofByteArray()).also { res = it }
        }

        override fun getResponseCode() = send().statusCode()
        override fun getInputStream(): InputStream =
            send().takeIf { it.statusCode() < 400 }?.let { ByteArrayInputStream(it.body()) } ?: throw IOException("HTTP ${send().statusCode()}")
        override fun getErrorStream(): InputStream? = send().takeIf { it.statusCode() >= 400 }?.let { ByteArrayInputStream(it.body()) }
    }
}
