// Stands in for the analytics server and the tracker host that the library calls
// (network/ApiClient.kt): POST /v3/engagement_event, GET /apps/{appId}/users/{userId}/attribution-info
// and GET /{trackerToken}. Point the library at it with -Ddorravo.server=<url>.
package ir.dorravo.stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.TreeMap
import java.util.UUID

/**
 * [deeplinks] maps a tracker token to the "scheme://host" its link opens. [port] 0 takes a free port.
 */
class AnalyticsServer(
    private val deeplinks: Map<String, String> = emptyMap(),
    port: Int = 0,
    private val verbose: Boolean = false
) {
    /** One parcel: its headers (names case-insensitive), its JSON body, and the user id it was given. */
    class Received(val appId: String, val userId: String, val headers: Map<String, String>, val body: Map<String, Any?>)

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val lock = Object()
    private val received = mutableListOf<Received>()

    val port: Int get() = http.address.port
    val url: String get() = "http://127.0.0.1:$port"

    /** What was posted so far, in order of arrival. */
    val parcels: List<Received> get() = synchronized(lock) { received.toList() }

    /** Waits until [count] parcels have arrived or [timeoutMs] has passed; returns what arrived. */
    fun awaitParcels(count: Int, timeoutMs: Long): List<Received> = synchronized(lock) {
        val end = System.currentTimeMillis() + timeoutMs
        while (received.size < count) lock.wait((end - System.currentTimeMillis()).takeIf { it > 0 } ?: break)
        received.toList()
    }

    fun start(): AnalyticsServer = apply {
        http.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val attribution = Regex("/apps/([^/]+)/users/([^/]+)/attribution-info").matchEntire(path)
        val token = Regex("/([^/]+)").matchEntire(path)?.groupValues?.get(1)
        when {
            ex.requestMethod == "POST" && path == "/v3/engagement_event" -> postParcel(ex)
            ex.requestMethod == "GET" && attribution != null -> {
                val (appId, userId) = attribution.destructured
                reply(ex, 200, attributionOf(appId, userId))
            }
            ex.requestMethod == "GET" && token != null && token in deeplinks -> {
                val (scheme, host) = deeplinks.getValue(token).split("://", limit = 2)
                ex.responseHeaders.add("Location", "intent://$host#Intent;scheme=$scheme;end")
                reply(ex, 302, null)
            }
            else -> reply(ex, 404, null)
        }
    }

    private fun postParcel(ex: HttpExchange) {
        val headers = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
        ex.requestHeaders.forEach { (name, values) -> headers[name] = values.joinToString(",") }
        val text = ex.requestBody.readBytes().decodeToString()
        @Suppress("UNCHECKED_CAST")
        val body = json.fromJson(text) as Map<String, Any?>
        val appId = headers["X-Application-Id"].orEmpty()
        val device = body.at("metaData", "device") as? Map<*, *> ?: emptyMap<String, Any?>()
        // same device, same user: androidId, else the advertising ids, else the whole device map
        val deviceKey = device["androidId"] ?: device["androidAdId"] ?: device["oaid"] ?: device.hashCode()
        val userId = UUID.nameUUIDFromBytes("$appId/$deviceKey".toByteArray()).toString()
        if (verbose) println("parcel app=$appId user=$userId headers=$headers\n  $text")
        synchronized(lock) {
            received += Received(appId, userId, headers, body)
            lock.notifyAll()
        }
        reply(ex, 200, mapOf("status" to "ok", "description" to "parcel received", "userId" to userId,
            "timestamp" to System.currentTimeMillis()))
    }

    private fun attributionOf(appId: String, userId: String): Map<String, Any?> {
        val own = parcels.filter { it.appId == appId && it.userId == userId }.map { it.body }
        if (own.isEmpty()) return mapOf("attributionStatus" to "NOT_ATTRIBUTED_YET")
        val referrer = own.flatMap { body ->
            listOf(body.at("metaData", "referrer", "referrer")) +
                (body.at("metaData", "referrers") as? List<*>).orEmpty().map { (it as? Map<*, *>)?.get("referrer") }
        }.lastOrNull { it is String } as String?
        val utm = referrer.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        return mapOf(
            "attributionStatus" to "ATTRIBUTED",
            "trackerToken" to own.mapNotNull { it.at("metaData", "systemAttr", "trackerToken") }.lastOrNull(),
            "acquisitionSource" to utm["utm_source"],
            "acquisitionCampaign" to utm["utm_campaign"],
            "acquisitionAdSet" to utm["utm_medium"],
            "acquisitionAd" to utm["utm_content"],
            "acquisitionSubId" to utm["utm_term"]
        )
    }

    private fun Map<*, *>.at(vararg keys: String): Any? =
        keys.fold(this as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }

    private fun reply(ex: HttpExchange, status: Int, body: Map<String, Any?>?) {
        if (verbose) println("${ex.requestMethod} ${ex.requestURI} -> $status ${body ?: ""}")
        val bytes = body?.let { json.toJson(it).toByteArray() } ?: ByteArray(0)
        if (body != null) ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    companion object {
        /** Arguments: port, then token=scheme://host pairs. Prints each request and parcel as it comes. */
        @JvmStatic
        fun main(args: Array<String>) {
            val links = args.drop(1).associate { it.substringBefore('=') to it.substringAfter('=') }
            val server = AnalyticsServer(links, args.firstOrNull()?.toInt() ?: 0, verbose = true).start()
            println("listening on ${server.url}")
        }
    }
}
