// Stand-in for the shop's own backend, which can't be had: a small HTTP server on 127.0.0.1 with
// in-memory state loaded from seed.json beside this file. Every RetrofitService call is
// POST /api/<methodName> (fields from the form, the query or multipart parts); the user is found
// from the token header that RetrofitUtils sends. Images are served as plain placeholder PNGs.
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.zip.CRC32
import java.util.zip.Deflater

/** A refused call: the client's ServerCallback hands [message] to fail(). */
class ApiException(val code: String, message: String) : RuntimeException(message)

/** A reply whose meta.msg carries [msg] (payImmediately's Alipay order string) beside [data]. */
class Reply(val msg: String, val data: Any?)

/** One call: its fields, uploaded files and the caller. */
class Req(val name: String, val params: Map<String, String>, val files: Map<String, ByteArray>,
          val body: String, val token: String?, val db: Db) {
    operator fun get(key: String): String = params[key] ?: ""
    val userOrNull: JsonObject? get() = db.userByToken(token)
    val user: JsonObject get() = userOrNull ?: throw ApiException("10006", "登录已失效，请重新登录")
}

/** In-memory tables of JSON rows, first filled from seed.json. */
class Db(seed: JsonObject) {
    val tables = LinkedHashMap<String, JsonArray>()
    init { seed.entrySet().forEach { (k, v) -> if (v.isJsonArray) tables[k] = v.deepCopy().asJsonArray } }
    fun table(name: String): JsonArray = tables.getOrPut(name) { JsonArray() }
    fun rows(name: String): List<JsonObject> = table(name).map { it.asJsonObject }
    fun find(name: String, key: String, value: String): JsonObject? = rows(name).firstOrNull { it.str(key) == value }
    fun insert(name: String, row: JsonObject): JsonObject { table(name).add(row); return row }
    fun remove(name: String, row: JsonObject) { table(name).remove(row) }
    /** The next numeric id of a table's [key] column, as a string. */
    fun nextId(name: String, key: String): String = ((rows(name).mapNotNull { it.str(key).toLongOrNull() }.maxOrNull() ?: 0L) + 1).toString()
    fun userByToken(token: String?): JsonObject? =
        if (token.isNullOrEmpty() || token == "null") null else rows("users").firstOrNull { it.str("token") == token }
}

fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.asString ?: ""
fun JsonObject.arr(key: String): JsonArray = get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { add(key, it) }
fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply { pairs.forEach { (k, v) -> add(k, StubServer.gson.toJsonTree(v)) } }
fun List<JsonElement>.toJsonArray(): JsonArray = JsonArray().also { a -> forEach { a.add(it) } }

/** A page of [rows]: page 0 and 1 are the first. */
fun <T> page(rows: List<T>, page: String, pageSize: String): List<T> {
    val size = pageSize.toIntOrNull()?.takeIf { it > 0 } ?: 10
    val from = ((page.toIntOrNull() ?: 1).coerceAtLeast(1) - 1) * size
    return if (from >= rows.size) emptyList() else rows.subList(from, minOf(rows.size, from + size))
}

typealias Handler = (Req) -> Any?

class StubServer(val port: Int = DEFAULT_PORT) {
    val db = Db(JsonParser.parseString(StubServer::class.java.getResource("seed.json")!!.readText()).asJsonObject)
    val routes = HashMap<String, Handler>()
    /** Uploaded pictures by their served path ("/img/upload/..."). */
    val uploads = HashMap<String, ByteArray>()
    private var http: HttpServer? = null

    /** Registers a call by its RetrofitService method name. */
    fun route(name: String, handler: Handler) { routes[name] = handler }

    init { Apis.registerAll(this) }

    fun start(): StubServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { ex -> try { handle(ex) } catch (e: Throwable) { e.printStackTrace(); reply(ex, 500, "text/plain", e.toString().toByteArray()) } }
        server.start()
        http = server
        log("stand-in server on http://127.0.0.1:$port/")
        return this
    }

    fun stop() { http?.stop(0); http = null }

    val baseUrl get() = "http://127.0.0.1:$port/"

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (path.startsWith("/img/")) return reply(ex, 200, "image/png", uploads[path] ?: placeholderPng(path))
        if (path.startsWith("/media/")) return reply(ex, 200, "application/octet-stream", ByteArray(0))
        val name = path.removePrefix("/api/").trim('/')
        val raw = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val params = LinkedHashMap<String, String>()
        val files = LinkedHashMap<String, ByteArray>()
        parseForm(ex.requestURI.rawQuery, params)
        var body = ""
        when {
            type.startsWith("application/x-www-form-urlencoded") -> parseForm(String(raw, Charsets.UTF_8), params)
            type.startsWith("multipart/") -> parseMultipart(raw, type.substringAfter("boundary=").trim('"'), params, files)
            else -> body = String(raw, Charsets.UTF_8)
        }
        val req = Req(name, params, files, body, ex.requestHeaders.getFirst("token"), db)
        val envelope = synchronized(db) {
            try {
                val handler = routes[name] ?: throw ApiException("40400", "接口不存在：$name")
                val data = handler(req)
                if (data is Reply) envelope("00000", data.msg, data.data) else envelope("00000", "成功", data)
            } catch (e: ApiException) {
                envelope(e.code, e.message ?: "", null)
            }
        }
        log("$name $params -> ${envelope.getAsJsonObject("meta")}")
        reply(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).toByteArray(Charsets.UTF_8))
    }

    private fun envelope(code: String, msg: String, data: Any?) = JsonObject().apply {
        add("meta", jsonOf("code" to code, "msg" to msg))
        if (data != null) add("data", withBase(if (data is JsonElement) data else gson.toJsonTree(data)))
    }

    /** A copy of [e] in which every stored picture or media path ("img/..", "media/..") is a URL of this server. */
    fun withBase(e: JsonElement): JsonElement = when {
        e.isJsonObject -> JsonObject().also { o -> e.asJsonObject.entrySet().forEach { (k, v) -> o.add(k, withBase(v)) } }
        e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(withBase(it)) } }
        e.isJsonPrimitive && e.asJsonPrimitive.isString && (e.asString.startsWith("img/") || e.asString.startsWith("media/")) -> JsonPrimitive(baseUrl + e.asString)
        else -> e
    }

    private fun reply(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        text?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            into[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun parseMultipart(raw: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
        val text = String(raw, Charsets.ISO_8859_1)
        text.split("--$boundary").forEach { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            if (head.isEmpty()) return@forEach
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            if (head.contains("filename=")) files[name] = content else params[name] = String(content, Charsets.UTF_8)
        }
    }

    /** A 48x48 solid PNG whose colour follows from the path, so that different pictures look different. */
    private fun placeholderPng(path: String): ByteArray {
        val c = path.hashCode()
        val rgb = byteArrayOf((0x40 + (c and 0x7f)).toByte(), (0x40 + (c shr 8 and 0x7f)).toByte(), (0x40 + (c shr 16 and 0x7f)).toByte())
        val w = 48
        val rawRows = ByteArrayOutputStream().apply { repeat(w) { write(0); repeat(w) { write(rgb) } } }.toByteArray()
        val deflater = Deflater().apply { setInput(rawRows); finish() }
        val buf = ByteArray(rawRows.size + 64)
        val idat = buf.copyOf(deflater.deflate(buf))
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        fun chunk(t: String, d: ByteArray) {
            val td = t.toByteArray() + d
            out.write(int(d.size)); out.write(td)
            out.write(int(CRC32().apply { update(td) }.value.toInt()))
        }
        chunk("IHDR", int(w) + int(w) + byteArrayOf(8, 2, 0, 0, 0))
        chunk("IDAT", idat)
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun int(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())

    companion object {
        const val DEFAULT_PORT = 8642
        val gson = GsonBuilder().create()
        fun log(msg: String) = println("[server] $msg")

        /** Runs the stand-in server alone until the process is stopped. */
        @JvmStatic fun main(args: Array<String>) {
            StubServer(args.firstOrNull()?.toInt() ?: DEFAULT_PORT).start()
            Thread.currentThread().join()
        }
    }
}
