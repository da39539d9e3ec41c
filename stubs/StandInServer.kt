// Stands in for the Telnoza API server, which cannot be had here. It keeps its state in memory and
// serves exactly what net.telnoza.shared.Api calls: token renewal, the account, the support inbox and
// help, plus plain files (update manifest, installers, maintenance status) from a folder the caller names.
package net.telnoza.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** The stand-in server on a free 127.0.0.1 port; [files] is the folder served for non-API paths. */
class StandInServer(private val files: File? = null, port: Int = 0) : AutoCloseable {
    data class Account(val id: Long, val email: String, val name: String, val cash: Long)

    val accounts = listOf(
        Account(1, "ana@telnoza.example", "Ana", 250_000_000),
        Account(2, "ben@telnoza.example", "Ben", 40_000_000),
        Account(3, "chen@telnoza.example", "陳", 0),
    )

    private class Chat(val id: String, val no: String, val subject: String, val created: String) {
        var status = 1
        var state = "bot"
        var rated = 0
        var readSeq = 0
        var updatedAt = created
        val msgs = mutableListOf<JsonObject>()
        val seq get() = msgs.size
    }

    private class Desk {
        val chats = mutableListOf<Chat>()
        val idem = HashMap<String, String>()
        val files = HashMap<String, ByteArray>()
    }

    private class Fail(val status: Int, val code: String, val detail: String) : Exception(detail)

    private val refreshes = HashMap<String, Long>()
    private val accesses = HashMap<String, Long>()
    private val desks = HashMap<Long, Desk>()
    private val queue = mutableListOf<String>()
    private var ticketNo = 1000
    private val kb = Json.parseToJsonElement(File("stubs/kb.json").readText()).jsonArray.map { it.jsonObject }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): StandInServer {
        server.createContext("/") { handle(it) }
        server.start()
        return this
    }

    override fun close() = server.stop(0)

    /** The sign-in stand-in, the only way in: a fresh refresh token for [accountId]. */
    @Synchronized
    fun signIn(accountId: Long): String = "r-${UUID.randomUUID()}".also { refreshes[it] = accountId }

    private fun handle(ex: HttpExchange) {
        var type = "application/json"
        val (status, body) = try {
            synchronized(this) { route(ex) { type = it } }
        } catch (e: Fail) {
            e.status to buildJsonObject { put("code", e.code); put("detail", e.detail) }.toString().encodeToByteArray()
        } catch (e: Exception) {
            400 to buildJsonObject { put("code", "BAD_REQUEST"); put("detail", e.toString()) }.toString().encodeToByteArray()
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun route(ex: HttpExchange, setType: (String) -> Unit): Pair<Int, ByteArray> {
        val path = ex.requestURI.rawPath
        val q = query(ex.requestURI.rawQuery)
        val raw = ex.requestBody.readBytes()
        val seg = path.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, Charsets.UTF_8) }
        val m = ex.requestMethod
        if (seg.firstOrNull() != "v1") return serveFile(path, setType)
        if (seg.getOrNull(1) == "public") return 200 to help(seg.drop(2), q).toString().encodeToByteArray()
        if (m == "POST" && path == "/v1/auth/refresh") {
            val id = refreshes.remove(body(raw).str("refresh_token")) ?: throw Fail(401, "REFRESH_INVALID", "sign in again")
            return 200 to buildJsonObject {
                put("access_token", "a-${UUID.randomUUID()}".also { accesses[it] = id })
                put("refresh_token", signIn(id))
            }.toString().encodeToByteArray()
        }
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val me = accounts.first { it.id == (accesses[token] ?: throw Fail(401, "AUTH_REQUIRED", "not signed in")) }
        val desk = desks.getOrPut(me.id) { Desk() }
        val idem = ex.requestHeaders.getFirst("Idempotency-Key")
        if (seg.getOrNull(2) == "support" && seg.getOrNull(3) == "files") {
            if (m == "POST") {
                val id = "f-${UUID.randomUUID()}"
                desk.files[id] = raw
                return 200 to buildJsonObject { put("id", id); put("name", q["name"].orEmpty()) }.toString().encodeToByteArray()
            }
            setType("application/octet-stream")
            return 200 to (desk.files[seg.getOrNull(4)] ?: throw Fail(404, "NOT_FOUND", "no such file"))
        }
        val out: JsonElement = when {
            path == "/v1/me" -> account(me)
            path == "/v1/me/support/unread" -> buildJsonObject {
                put("count", desk.chats.sumOf { c -> c.msgs.count { it.int("seq") > c.readSeq && it.int("kind") != 1 } })
                put("open_chat_id", desk.chats.lastOrNull { it.state != "ended" }?.id.orEmpty())
            }
            m == "POST" && path == "/v1/me/chat" -> open(desk, body(raw), idem)
            seg.getOrNull(2) == "chat" -> chat(desk, find(desk, seg.getOrNull(3)), seg.getOrNull(4), q, body(raw), idem)
            path == "/v1/me/tickets" -> tickets(desk, q)
            seg.getOrNull(2) == "tickets" -> ticket(desk, find(desk, seg.getOrNull(3)), seg.getOrNull(4), body(raw))
            else -> throw Fail(404, "NOT_FOUND", "no such path")
        }
        return 200 to out.toString().encodeToByteArray()
    }

    private fun serveFile(path: String, setType: (String) -> Unit): Pair<Int, ByteArray> {
        val name = URLDecoder.decode(path.trimStart('/'), Charsets.UTF_8)
        val f = files?.let { File(it, name) }
        if (f == null || name.split('/').any { it == ".." } || !f.isFile) throw Fail(404, "NOT_FOUND", "no such file")
        if (!name.endsWith(".json")) setType("application/octet-stream")
        return 200 to f.readBytes()
    }

    private fun account(a: Account) = buildJsonObject {
        put("id", a.id); put("email", a.email); put("name", a.name); put("email_verified", true)
        put("state", 1); put("state_label", "Active"); put("can_withdraw", a.cash > 0)
        put("withdraw_block_code", if (a.cash > 0) "" else "NO_BALANCE")
        put("totp_on", false); put("verify_level", 1); put("verify_level_label", "Basic")
        put("cash", a.cash); put("total", a.cash)
    }

    // ---------------------------------------------------------------- support

    private fun open(desk: Desk, req: JsonObject, idem: String?): JsonObject {
        val reused = idem?.let { desk.idem["open:$it"] }?.let { id -> desk.chats.first { it.id == id } }
        val c = reused ?: Chat("t-${++ticketNo}", "$ticketNo", "Chat: ${req.str("screen")}", Instant.now().toString()).also {
            desk.chats += it
            if (idem != null) desk.idem["open:$idem"] = it.id
        }
        return buildJsonObject {
            put("ticket", detail(c)); put("ai", false); put("agents_online", 1); put("wait_estimate_sec", 60)
            put("hours", buildJsonObject { put("open", "09:00"); put("close", "18:00"); put("tz", "UTC"); put("open_now", true) })
            put("demo", req["demo"]?.jsonPrimitive?.contentOrNull == "true")
        }
    }

    private fun chat(desk: Desk, c: Chat, action: String?, q: Map<String, String>, req: JsonObject, idem: String?): JsonElement =
        when (action) {
            "messages" -> {
                val after = q["after"]?.toIntOrNull() ?: 0
                c.readSeq = c.seq
                buildJsonObject {
                    put("msgs", JsonArray(c.msgs.filter { it.int("seq") > after })); put("state", c.state); put("seq", c.seq)
                    put("typing", ""); put("agent_name", ""); put("status", c.status)
                    if (c.id in queue) put("queue_position", queue.indexOf(c.id))
                }
            }
            "reply" -> {
                val key = idem?.let { "reply:${c.id}:$it" }
                key?.let { desk.idem[it] }?.let { Json.parseToJsonElement(it) } ?: run {
                    if (c.state == "ended") throw Fail(409, "CHAT_ENDED", "this chat has ended")
                    val ids = (req["file_ids"] as? JsonArray).orEmpty().map { it.jsonPrimitive.content }
                    add(c, 1, req.str("body"), files = ids)
                    buildJsonObject { put("typing", ""); put("ticket", detail(c)) }.also { r -> key?.let { desk.idem[it] = r.toString() } }
                }
            }
            "handoff" -> {
                if (c.state != "queued") {
                    c.state = "queued"
                    queue += c.id
                    add(c, 3, "Handoff requested", code = "handoff_requested")
                }
                buildJsonObject {
                    put("state", c.state); put("wait_estimate_sec", 60 * (queue.indexOf(c.id) + 1))
                    put("converted", false); put("queue_position", queue.indexOf(c.id)); put("channel", "chat")
                }
            }
            else -> throw Fail(404, "NOT_FOUND", "no such path")
        }

    private fun tickets(desk: Desk, q: Map<String, String>): JsonObject {
        val all = desk.chats.sortedByDescending { it.updatedAt }
        val offset = q["offset"]?.toIntOrNull() ?: 0
        val limit = q["limit"]?.toIntOrNull() ?: all.size
        return buildJsonObject {
            put("rows", JsonArray(all.drop(offset).take(limit).map { c ->
                buildJsonObject {
                    put("id", c.id); put("no", c.no); put("subject", c.subject); put("status", c.status)
                    put("updated_at", c.updatedAt); put("channel", "chat"); put("origin", "chat")
                    put("state", c.state); put("category", "chat"); put("rated_score", c.rated)
                }
            }))
            put("matched", all.size)
        }
    }

    private fun ticket(desk: Desk, c: Chat, action: String?, req: JsonObject): JsonObject {
        when (action) {
            null -> c.readSeq = c.seq
            "close" -> if (c.status != 5) {
                c.status = 5
                c.state = "ended"
                queue -= c.id
                add(c, 3, "Closed by you", code = "user_closed")
                add(c, 3, "Chat ended", code = "chat_ended")
            }
            "rating" -> {
                val score = req["score"]?.jsonPrimitive?.intOrNull ?: 0
                if (c.status != 5) throw Fail(409, "RATING_NOT_ALLOWED", "rate after the chat is closed")
                if (c.rated != 0) throw Fail(409, "RATING_EXISTS", "already rated")
                if (score !in 1..5) throw Fail(422, "BAD_SCORE", "score must be 1 to 5")
                c.rated = score
                add(c, 3, "Rated $score", code = "rated")
            }
            else -> throw Fail(404, "NOT_FOUND", "no such path")
        }
        return detail(c)
    }

    private fun find(desk: Desk, id: String?) = desk.chats.firstOrNull { it.id == id } ?: throw Fail(404, "NOT_FOUND", "no such ticket")

    private fun add(c: Chat, kind: Int, body: String, code: String? = null, files: List<String> = emptyList()) {
        c.updatedAt = Instant.now().toString()
        c.msgs += buildJsonObject {
            put("kind", kind); put("at", c.updatedAt); put("body", body); put("code", code)
            put("file_ids", JsonArray(files.map(::JsonPrimitive))); put("id", "${c.id}-${c.seq + 1}"); put("seq", c.seq + 1)
        }
    }

    private fun detail(c: Chat) = buildJsonObject {
        put("id", c.id); put("no", c.no); put("subject", c.subject); put("status", c.status); put("related", "")
        put("msgs", JsonArray(c.msgs)); put("channel", "chat"); put("origin", "chat"); put("state", c.state)
        put("seq", c.seq); put("rated_score", c.rated)
    }

    // ---------------------------------------------------------------- help

    private fun help(seg: List<String>, q: Map<String, String>): JsonObject = when {
        seg == listOf("help", "search") -> {
            val words = q["q"].orEmpty().lowercase().split(' ').filter { it.isNotBlank() }
            val hits = kb.filter { e -> words.isNotEmpty() && words.all { w -> "${e.str("title")}\n${e.str("body_md")}".lowercase().contains(w) } }
            buildJsonObject { put("rows", JsonArray(hits.map(::row))) }
        }
        seg.size == 3 && seg[0] == "help" && seg[1] == "articles" -> {
            val e = kb.firstOrNull { it.str("kb_id") == seg[2] } ?: throw Fail(404, "NOT_FOUND", "no such article")
            val related = e["related"]!!.jsonArray.mapNotNull { r -> kb.firstOrNull { it.str("kb_id") == r.jsonPrimitive.content } }
            JsonObject(e + ("related" to JsonArray(related.map(::row))))
        }
        else -> throw Fail(404, "NOT_FOUND", "no such path")
    }

    private fun row(e: JsonObject) = buildJsonObject {
        for (k in listOf("kb_id", "title", "category", "category_title", "updated_at")) put(k, e.str(k))
        put("snippet", e.str("body_md").lineSequence().first { it.isNotBlank() && !it.startsWith("#") }.take(80))
    }

    private fun body(raw: ByteArray): JsonObject =
        if (raw.isEmpty()) JsonObject(emptyMap()) else Json.parseToJsonElement(raw.decodeToString()).jsonObject

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.contains('=') }
        .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }

    private fun JsonObject.str(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull.orEmpty()
    private fun JsonObject.int(k: String) = (this[k] as? JsonPrimitive)?.intOrNull ?: 0
}

/** Runs the stand-in alone: `[port] [files folder]`; prints its URL and a refresh token for account 1. */
fun main(args: Array<String>) {
    val s = StandInServer(args.getOrNull(1)?.let(::File), args.getOrNull(0)?.toIntOrNull() ?: 0).start()
    println("Stand-in server at ${s.url}")
    println("Refresh token for ${s.accounts[0].email}: ${s.signIn(1)}")
}
