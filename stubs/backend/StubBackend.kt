// Stand-in for the shop's backend (the real one is not available here): one Jetty 12 server on
// https://localhost (127.0.0.1) serving the app's ApiService calls under /api/ and, on the same port,
// the Pusher-protocol websocket at /app/{key}. Data: Store (stubs/backend/data.json, plus what the app posts).
// Start: StubBackend.start(0) in tests (a free port; the app's fqdn is StubBackend.fqdn = "localhost:<port>"),
// start(443) / main() to run it alone. Push a Pusher event: StubBackend.pushEvent(channel, event, dataJson).
// Add routes: write one file per area, `object CashRoutes : Routes { override fun register(r: Router) {
//   r.get("caja/areas/{id}") { req -> json(Store.find("areas", req.int("id"))) } } }` (paths relative to /api/,
// or starting with "/" for others), then add the object to ROUTES below. Handlers get path params, query,
// JSON/form body and the caller (req.user, from the Bearer api_token that login-app hands out); routes need
// that token unless registered with auth = false. Answers are computed from Store, never canned.
package com.talsadex.stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.eclipse.jetty.io.Content
import org.eclipse.jetty.server.Handler
import org.eclipse.jetty.server.HttpConfiguration
import org.eclipse.jetty.server.HttpConnectionFactory
import org.eclipse.jetty.server.Request as JettyRequest
import org.eclipse.jetty.server.Response as JettyResponse
import org.eclipse.jetty.server.SecureRequestCustomizer
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.server.ServerConnector
import org.eclipse.jetty.server.SslConnectionFactory
import org.eclipse.jetty.util.Callback
import org.eclipse.jetty.util.Fields
import org.eclipse.jetty.util.ssl.SslContextFactory
import org.eclipse.jetty.websocket.api.Session
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** The area route files. Add yours here (one line). */
val ROUTES: List<Routes> = listOf(
    StartRoutes,
    PaymentRoutes,
    PrintRoutes,
    DocsRoutes,
    CashRoutes,
    CashDialogRoutes,
    ProductRoutes,
    NoteRoutes,
)

interface Routes { fun register(r: Router) }

val gson: Gson = Gson()

/** A request as handlers see it. */
class Req(
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val body: String,
    val contentType: String?,
    val token: String?,
) {
    /** The user whose api_token came as Bearer token (null without one). */
    val user: JsonObject? get() = token?.let { Store.userByToken(it) }
    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(body).takeIf { it.isJsonObject }?.asJsonObject }.getOrNull() ?: JsonObject()
    }
    /** application/x-www-form-urlencoded body. */
    val form: Map<String, String> by lazy {
        val f = Fields(); runCatching { org.eclipse.jetty.util.UrlEncoded.decodeUtf8To(body, f) }
        f.associate { it.name to it.value }
    }
    /** A value from the path, then query, then JSON body, then form body. */
    fun param(name: String): String? = params[name] ?: query[name]
        ?: json.get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
        ?: form[name]
    fun int(name: String): Int = param(name)?.toIntOrNull() ?: 0
}

class Res(val status: Int, val bytes: ByteArray, val contentType: String)

fun json(body: Any?, status: Int = 200): Res = Res(status,
    (if (body is JsonElement) body.toString() else gson.toJson(body)).toByteArray(), "application/json; charset=utf-8")
fun text(body: String, status: Int = 200): Res = Res(status, body.toByteArray(), "text/plain; charset=utf-8")
fun bytes(body: ByteArray, contentType: String): Res = Res(200, body, contentType)
/** The error shape Laravel gives: {"success":false,"message":...}. */
fun error(status: Int, message: String): Res = json(mapOf("success" to false, "message" to message), status)

class Router {
    private class Route(val method: String, val segments: List<String>, val auth: Boolean, val handler: (Req) -> Res)
    private val routes = mutableListOf<Route>()

    private fun add(method: String, path: String, auth: Boolean, handler: (Req) -> Res) {
        val full = if (path.startsWith("/")) path else "/api/$path"
        routes += Route(method, full.trim('/').split('/'), auth, handler)
    }
    fun get(path: String, auth: Boolean = true, handler: (Req) -> Res) = add("GET", path, auth, handler)
    fun post(path: String, auth: Boolean = true, handler: (Req) -> Res) = add("POST", path, auth, handler)
    fun put(path: String, auth: Boolean = true, handler: (Req) -> Res) = add("PUT", path, auth, handler)
    fun delete(path: String, auth: Boolean = true, handler: (Req) -> Res) = add("DELETE", path, auth, handler)

    fun handle(method: String, path: String, build: (Map<String, String>) -> Req): Res {
        val parts = path.trim('/').split('/')
        for (r in routes) {
            if (r.method != method || r.segments.size != parts.size) continue
            val params = mutableMapOf<String, String>()
            val ok = r.segments.indices.all { i ->
                val s = r.segments[i]
                if (s.startsWith("{") && s.endsWith("}")) { params[s.trim('{', '}')] = parts[i]; true } else s == parts[i]
            }
            if (!ok) continue
            val req = build(params)
            if (r.auth && req.user == null) return error(401, "Unauthenticated.")
            return r.handler(req)
        }
        return error(404, "Not found: $method $path")
    }
}

object StubBackend {
    private var server: Server? = null
    val router = Router().also { r -> ROUTES.forEach { it.register(r) } }
    @Volatile var port: Int = 0; private set
    /** Where the app reaches this server: the fqdn it saves ("localhost" on 443). */
    val fqdn: String get() = if (port == 443) "localhost" else "localhost:$port"
    val baseUrl: String get() = "https://$fqdn"

    /** Starts on 127.0.0.1:[port] (0 = a free one) with fresh data; returns the bound port. */
    @Synchronized
    fun start(port: Int = 0): Int {
        stop()
        Store.reset()
        val s = Server()
        val ssl = SslContextFactory.Server().apply { sslContext = sslContext() }
        val https = HttpConfiguration().apply { addCustomizer(SecureRequestCustomizer().apply { isSniHostCheck = false }) }
        val connector = ServerConnector(s, SslConnectionFactory(ssl, "http/1.1"), HttpConnectionFactory(https))
            .apply { host = "127.0.0.1"; this.port = port }
        s.addConnector(connector)
        val ws = WebSocketUpgradeHandler.from(s) { c -> c.addMapping("/app/*") { _, _, _ -> PusherSocket() } }
        ws.handler = HttpHandler()
        s.handler = ws
        s.start()
        server = s
        this.port = connector.localPort
        return this.port
    }

    @Synchronized
    fun stop() {
        server?.stop(); server = null
        sockets.clear(); channels.clear()
    }

    private fun sslContext(): SSLContext {
        val path = System.getProperty("stub.keystore", "target/tls/server.p12")
        val pass = System.getProperty("stub.keystorePassword", "changeit").toCharArray()
        val ks = KeyStore.getInstance("PKCS12").apply { FileInputStream(path).use { load(it, pass) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, pass) }
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
    }

    private class HttpHandler : Handler.Abstract() {
        override fun handle(request: JettyRequest, response: JettyResponse, callback: Callback): Boolean {
            val path = JettyRequest.getPathInContext(request)
            val query = JettyRequest.extractQueryParameters(request).associate { it.name to it.value }
            val body = Content.Source.asString(request)
            val auth = request.headers.get("Authorization")
            val token = auth?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
            val res = try {
                router.handle(request.method, path) { params ->
                    Req(request.method, path, params, query, body, request.headers.get("Content-Type"), token)
                }
            } catch (e: Exception) {
                e.printStackTrace(); error(500, "Server error: ${e.message}")
            }
            response.status = res.status
            response.headers.put("Content-Type", res.contentType)
            response.write(true, ByteBuffer.wrap(res.bytes), callback)
            return true
        }
    }

    // ---- Pusher protocol (https://pusher.com/docs/channels/library_auth_reference/pusher-websockets-protocol)
    private val socketIds = AtomicInteger(1000)
    private val sockets = CopyOnWriteArraySet<PusherSocket>()
    private val channels = ConcurrentHashMap<String, MutableSet<PusherSocket>>()

    /** Sends [event] with [dataJson] to every socket subscribed to [channel]; returns how many got it. */
    fun pushEvent(channel: String, event: String, dataJson: String): Int {
        val subs = channels[channel].orEmpty()
        val msg = JsonObject().apply { addProperty("event", event); addProperty("channel", channel); addProperty("data", dataJson) }
        subs.forEach { it.send(msg) }
        return subs.size
    }

    /** How many sockets are subscribed to [channel] now. */
    fun subscribers(channel: String): Int = channels[channel]?.size ?: 0

    class PusherSocket internal constructor() : Session.Listener.AutoDemanding {
        var session: Session? = null
        val socketId = "${socketIds.incrementAndGet()}.${socketIds.get() * 7}"

        fun send(msg: JsonObject) { session?.sendText(msg.toString(), org.eclipse.jetty.websocket.api.Callback.NOOP) }
        private fun event(name: String, data: JsonObject, channel: String? = null) = send(JsonObject().apply {
            addProperty("event", name); channel?.let { addProperty("channel", it) }; addProperty("data", data.toString())
        })

        override fun onWebSocketOpen(session: Session) {
            this.session = session
            sockets += this
            event("pusher:connection_established", JsonObject().apply {
                addProperty("socket_id", socketId); addProperty("activity_timeout", 120)
            })
        }

        override fun onWebSocketText(message: String) {
            val m = runCatching { JsonParser.parseString(message).asJsonObject }.getOrNull() ?: return
            val data = m.get("data")?.let { d -> if (d.isJsonObject) d.asJsonObject
                else runCatching { JsonParser.parseString(d.asString).asJsonObject }.getOrNull() } ?: JsonObject()
            when (m.get("event")?.asString) {
                "pusher:ping" -> event("pusher:pong", JsonObject())
                "pusher:subscribe" -> data.get("channel")?.asString?.let { ch ->
                    channels.computeIfAbsent(ch) { CopyOnWriteArraySet() } += this
                    event("pusher_internal:subscription_succeeded", JsonObject(), ch)
                }
                "pusher:unsubscribe" -> data.get("channel")?.asString?.let { channels[it]?.remove(this) }
            }
        }

        override fun onWebSocketClose(statusCode: Int, reason: String?, callback: org.eclipse.jetty.websocket.api.Callback) {
            sockets -= this
            channels.values.forEach { it.remove(this) }
            callback.succeed()
        }
    }

    /** Runs the stand-in alone: port 443 (or -Dstub.port), keystore target/tls/server.p12 (or -Dstub.keystore). */
    @JvmStatic
    fun main(args: Array<String>) {
        val p = start(System.getProperty("stub.port", "443").toInt())
        println("Stand-in backend on https://localhost:$p (fqdn $fqdn); websocket wss://localhost:$p/app/{key}")
        Thread.currentThread().join()
    }
}
