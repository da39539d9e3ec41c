/*
 * Each public call builds an optional JSON body, sends it through request and reads the reply with
 * the small JsonObject readers at the end, which fall back to a default when a field is missing,
 * null or of the wrong type. request renews the access token first when only a refresh token is
 * held, and then calls exchange. exchange wraps exchangeOnce, so every HTTP outcome is reported to
 * Health. The two tokens are shared volatile state. adopt and ensureAccess are synchronized on the
 * object, so two threads never run renew at once, while detach and reinstate only clear or set the
 * fields.
 */
package net.telnoza.shared

import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/** Parse an ISO-8601 timestamp into epoch millis, or null if unparseable. */
fun parseIsoMs(s: String): Long? = runCatching { Instant.parse(s).toEpochMilli() }.getOrNull()

/**
 * The client of the app's server. Holds the signed-in session (an access token and the refresh
 * token it renews from) and turns each server call into the library's data classes.
 *
 * Every request goes through [Pins.open]; its outcome is handed to [Health], and a failure to
 * [SessionGone]. A non-2xx answer becomes an [ApiError].
 */
object Api {
    /** The server's URL, without a trailing slash. */
    @Volatile var base: String = "https://api.telnoza.example"

    /** Sent as User-Agent when not empty. */
    @Volatile var userAgent: String = ""

    /** How a refresh token fared at the server. */
    enum class Renew { OK, REJECTED, UNREACHABLE }

    // When null, ensureAccess renews from refresh before sending; if refresh is null too, the
    // request goes out without an Authorization header.
    @Volatile private var access: String? = null
    // renew replaces this with the rotated token on success, clears it only on a 401, and
    // otherwise leaves it as it was.
    @Volatile private var refresh: String? = null
    // ensureAccess rethrows this, so renew sets it before returning any non-OK result.
    @Volatile private var renewFailure: Throwable? = null

    /** Epoch ms. */
    fun now(): Long = System.currentTimeMillis()

    /** The refresh token held now, or null. */
    fun currentRefresh(): String? = refresh

    /** Why the last renewal failed, or null. */
    fun lastRenewFailure(): Throwable? = renewFailure

    /** Drop both tokens without telling the server. */
    fun detach() {
        // With both null, authenticated requests carry no Authorization header and request reports
        // their failures with wasSignedIn false.
        access = null
        refresh = null
    }

    /** Hold [refresh] again; the next call renews with it first. */
    fun reinstate(refresh: String) {
        // Clearing access forces ensureAccess to call renew with this token on the next
        // authenticated request, even if an access token was held.
        access = null
        this.refresh = refresh
    }

    /**
     * Trade [refresh] for a new access token and a rotated refresh. [Renew.OK] holds both; on
     * [Renew.REJECTED] (a 401) or [Renew.UNREACHABLE] (no answer or a 5xx) nothing is held.
     */
    @Synchronized
    fun adopt(refresh: String): Renew {
        // Dropping the old pair first is why a non-OK result leaves nothing held: renew never
        // stores the token it was given, it only keeps or clears the field that detach has just
        // emptied.
        detach()
        return renew(refresh)
    }

    /** Renew with [token]; a rejected token is dropped, an unreachable one kept. */
    private fun renew(token: String): Renew = try {
        // auth = false sends the call straight to exchange, skipping ensureAccess (which would
        // recurse into renew) and sending no bearer token.
        val o = json("POST", "/v1/auth/refresh", buildJsonObject { put("refresh_token", token) }, auth = false)
        // s falls back to its default when a field is absent, so a reply lacking either token
        // still returns OK with that default stored.
        access = o.s("access_token")
        refresh = o.s("refresh_token")
        Renew.OK
    } catch (e: Exception) {
        renewFailure = e
        if (e is ApiError && e.status == 401) {
            refresh = null
            Renew.REJECTED
        } else Renew.UNREACHABLE
    }

    // Sharing the lock with adopt means a thread waiting here sees the access token set by another
    // thread's renewal and returns at once instead of spending the refresh token again.
    @Synchronized
    private fun ensureAccess() {
        if (access != null) return
        // With no refresh token either, the request proceeds without an Authorization header.
        val r = refresh ?: return
        // renew always sets renewFailure before a non-OK result, so the !! holds; the rethrown
        // exception reaches request's catch and SessionGone.
        if (renew(r) != Renew.OK) throw renewFailure!!
    }

    // ---------------------------------------------------------------- Account

    fun me(): Me = json("GET", "/v1/me").let { o ->
        Me(
            id = o.l("id"), email = o.s("email"), name = o.s("name"), emailVerified = o.b("email_verified"),
            state = o.i("state"), stateLabel = o.s("state_label"), canWithdraw = o.b("can_withdraw"),
            withdrawBlockCode = o.s("withdraw_block_code"), totpOn = o.b("totp_on"),
            verifyLevel = o.i("verify_level"), verifyLevelLabel = o.s("verify_level_label"),
            cash = o.l("cash"), held = o.l("held"), total = o.l("total"),
            fixedAtStake = o.p("fixed_at_stake")?.longOrNull, marketValue = o.l("market_value"),
            marketValueAvailable = o.b("market_value_available"), allocating = o.l("allocating"),
            docNeeded = o.b("doc_needed"), demo = o.o("demo")?.let(::demo),
            features = o.o("features")?.let { f ->
                Features(f.keys.filter { (f[it] as? JsonPrimitive)?.booleanOrNull == false }.toSet())
            } ?: Features.ALL_ON,
            showInWins = o.b("show_in_wins", true), hideQuickOrder = o.p("hide_quick_order")?.booleanOrNull,
            kycState = o.i("kyc_state"), docSingle = o.l("doc_single"), docTotal = o.l("doc_total"),
            paidTotal = o.l("paid_total"),
        )
    }

    // Absent fields take the defaults given here, such as available true and initial_usd 10_000,
    // instead of failing the whole me() call.
    private fun demo(o: JsonObject) = DemoStatus(
        opened = o.b("opened"), available = o.b("available", true), balance = o.l("balance"),
        fixedAtStake = o.l("fixed_at_stake"), pmCost = o.l("pm_cost"), initialUsd = o.l("initial_usd", 10_000),
        openedAt = o.s("opened_at"), resetAt = o.s("reset_at"), resetCount = o.i("reset_count"),
    )

    // ---------------------------------------------------------------- Support

    fun tickets(): List<Ticket> = json("GET", "/v1/me/tickets").a("rows").map(::ticketRow)

    // matched falls back to -1, not 0, when absent; offset and limit come from the arguments, not
    // from the reply.
    fun ticketPage(limit: Int, offset: Int): TicketPage =
        json("GET", "/v1/me/tickets?limit=$limit&offset=$offset").let { o ->
            TicketPage(o.a("rows").map(::ticketRow), o.i("matched", -1), offset, limit)
        }

    // Returns the full detail with its messages, the same shape that closeTicket and rateTicket
    // return.
    fun ticket(id: String): TicketDetail = ticketDetail(json("GET", "/v1/me/tickets/${enc(id)}"))

    // Every context field is sent as given, together with the demo flag; idemKey goes out as an
    // Idempotency-Key header through json.
    fun openChat(ctx: ChatContext, idemKey: String, demo: Boolean): ChatSession {
        val body = buildJsonObject {
            put("screen", ctx.screen); put("ref_kind", ctx.refKind); put("ref_id", ctx.refId)
            put("app", ctx.app); put("version", ctx.version); put("lang", ctx.lang); put("demo", demo)
        }
        // A reply without a ticket object yields a TicketDetail built from an empty object, so
        // every field takes its default; missing hours become ChatHours.UNKNOWN, and open_now
        // defaults to true.
        return json("POST", "/v1/me/chat", body, idem = idemKey).let { o ->
            ChatSession(
                ticket = ticketDetail(o.o("ticket") ?: JsonObject(emptyMap())), ai = o.b("ai"),
                agentsOnline = o.i("agents_online"), waitEstimateSec = o.i("wait_estimate_sec"),
                hours = o.o("hours")?.let { h -> ChatHours(h.s("open"), h.s("close"), h.s("tz"), h.b("open_now", true)) }
                    ?: ChatHours.UNKNOWN,
                demo = o.b("demo"), queuePosition = o.p("queue_position")?.intOrNull,
            )
        }
    }

    /** A long poll of up to [ChatPoller.WAIT_SEC] for the messages after [after]. */
    fun chatMessages(id: String, after: Int): ChatPollResult =
        json("GET", "/v1/me/chat/${enc(id)}/messages?after=$after&wait=${ChatPoller.WAIT_SEC}",
            readMs = (ChatPoller.WAIT_SEC + 10) * 1000).let { o ->
            ChatPollResult(
                msgs = o.a("msgs").map(::msg), state = o.s("state"), seq = o.i("seq"), typing = o.s("typing"),
                agentName = o.s("agent_name"), queuePosition = o.p("queue_position")?.intOrNull,
                waitEstimateSec = o.p("wait_estimate_sec")?.intOrNull, status = o.p("status")?.intOrNull,
            )
        }

    // file_ids is always sent, as an empty array when fileIds is empty.
    fun chatReply(id: String, body: String, fileIds: List<String>, idemKey: String): ChatReplied {
        val req = buildJsonObject {
            put("body", body)
            put("file_ids", JsonArray(fileIds.map(::JsonPrimitive)))
        }
        // The ticket in this reply is optional and stays null when absent, unlike openChat, which
        // always builds one.
        return json("POST", "/v1/me/chat/${enc(id)}/reply", req, idem = idemKey).let { o ->
            ChatReplied(o.s("typing"), o.o("ticket")?.let(::ticketDetail))
        }
    }

    // queue_position stays null when absent or null, while the other fields fall back to their
    // reader defaults.
    fun chatHandoff(id: String): ChatHandoff = json("POST", "/v1/me/chat/${enc(id)}/handoff").let { o ->
        ChatHandoff(o.s("state"), o.i("wait_estimate_sec"), o.b("converted"), o.p("queue_position")?.intOrNull, o.s("channel"))
    }

    // Sent with no body, so exchangeOnce writes nothing and sets no Content-Type.
    fun closeTicket(id: String): TicketDetail = ticketDetail(json("POST", "/v1/me/tickets/${enc(id)}/close"))

    // score and comment go out as given; no range check is made here.
    fun rateTicket(id: String, score: Int, comment: String): TicketDetail = ticketDetail(
        json("POST", "/v1/me/tickets/${enc(id)}/rating", buildJsonObject { put("score", score); put("comment", comment) }),
    )

    fun supportUnread(): SupportUnread = json("GET", "/v1/me/support/unread").let { o ->
        SupportUnread(o.i("count"), o.s("open_chat_id"))
    }

    // Although the path is public, this still uses auth true, so a held token is sent and a
    // renewal may run first.
    fun helpSearch(q: String): List<HelpRow> = json("GET", "/v1/public/help/search?q=${enc(q)}").a("rows").map(::helpRow)

    fun helpArticle(kbId: String): HelpArticle = json("GET", "/v1/public/help/articles/${enc(kbId)}").let { o ->
        HelpArticle(
            o.s("kb_id"), o.s("title"), o.s("body_md"), o.s("category"), o.s("updated_at"),
            o.a("related").map(::helpRow), o.s("category_title"),
        )
    }

    /** Store a file for a ticket; returns its id. */
    fun uploadTicketFile(bytes: ByteArray, name: String, mime: String): String =
        parse(request("POST", "/v1/me/support/files?name=${enc(name)}", bytes, mime)).s("id")

    // Returns the raw response bytes unparsed; the Accept header is still application/json, as on
    // every request.
    fun ticketFile(id: String): ByteArray = request("GET", "/v1/me/support/files/${enc(id)}")

    // channel defaults to "ticket" when absent; arguments are positional, so their order must
    // match Ticket's constructor.
    private fun ticketRow(o: JsonObject) = Ticket(
        o.s("id"), o.s("no"), o.s("subject"), o.i("status"), o.s("updated_at"), o.s("channel", "ticket"),
        o.s("origin"), o.s("state"), o.s("category"), o.i("rated_score"),
    )

    // Also positional, with channel defaulting to "ticket" as in ticketRow; msgs go through msg
    // one by one.
    private fun ticketDetail(o: JsonObject) = TicketDetail(
        o.s("id"), o.s("no"), o.s("subject"), o.i("status"), o.s("related"), o.a("msgs").map(::msg),
        o.s("channel", "ticket"), o.s("origin"), o.s("state"), o.i("seq"), o.i("rated_score"),
    )

    // file_ids entries that are not primitives, or are null, are dropped rather than failing the
    // message, and the same holds for non-object entries in cites and actions.
    private fun msg(o: JsonObject) = TicketMsg(
        kind = o.i("kind"), at = o.s("at"), body = o.s("body"),
        fileIds = (o["file_ids"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull },
        code = o.p("code")?.contentOrNull, id = o.s("id"), seq = o.i("seq"), agentName = o.s("agent_name"),
        cites = o.a("cites").map { ChatCite(it.s("kb_id"), it.s("title")) },
        actions = o.a("actions").map { ChatAction(it.s("type"), it.s("label"), it.s("arg")) },
    )

    // Positional like ticketRow, so the argument order must match HelpRow's constructor.
    private fun helpRow(o: JsonObject) = HelpRow(
        o.s("kb_id"), o.s("title"), o.s("snippet"), o.s("category"), o.s("updated_at"), o.s("category_title"),
    )

    // ---------------------------------------------------------------- Transport

    private fun json(
        method: String, path: String, body: JsonObject? = null,
        idem: String? = null, auth: Boolean = true, readMs: Int = 20_000,
    ): JsonObject = parse(
        request(method, path, body?.toString()?.encodeToByteArray(), "application/json",
            listOfNotNull(idem?.let { "Idempotency-Key" to it }).toMap(), auth, readMs),
    )

    // Any body that is not a JSON object (empty, malformed or an array) becomes an empty object,
    // so callers read defaults instead of failing, and an error reply without a body still yields
    // an ApiError.
    private fun parse(b: ByteArray): JsonObject =
        runCatching { Json.parseToJsonElement(b.decodeToString()) as? JsonObject }.getOrNull() ?: JsonObject(emptyMap())

    /** One request, renewing first when only a refresh is held; a failure also goes to [SessionGone]. */
    private fun request(
        method: String, path: String, body: ByteArray? = null, type: String? = null,
        headers: Map<String, String> = emptyMap(), auth: Boolean = true, readMs: Int = 20_000,
    ): ByteArray {
        // Taken before ensureAccess can clear refresh, so SessionGone learns whether a session was
        // held when the call began; unauthenticated calls always pass false.
        val wasSignedIn = auth && (access != null || refresh != null)
        return try {
            // A renewal failure thrown here skips exchange, so Health hears of it only through the
            // refresh request's own exchange.
            if (auth) ensureAccess()
            exchange(method, path, body, type, headers, auth, readMs)
        } catch (e: Exception) {
            // Every exception is recorded and then rethrown unchanged.
            SessionGone.record(path, e, wasSignedIn)
            throw e
        }
    }

    /** The HTTP exchange itself; its outcome goes to [Health]. */
    private fun exchange(
        method: String, path: String, body: ByteArray?, type: String?,
        headers: Map<String, String>, auth: Boolean, readMs: Int,
    ): ByteArray {
        // Only IOException and ApiError are reported to Health here; other exceptions pass through
        // unrecorded.
        val out = try {
            exchangeOnce(method, path, body, type, headers, auth, readMs)
        } catch (e: IOException) {
            // The thrown exception is the result of NoReply.wrap, not the IOException itself.
            throw NoReply.wrap(e).also(Health::record)
        } catch (e: ApiError) {
            throw e.also(Health::record)
        }
        // Reached only after a 2xx body has been read in full.
        Health.ok()
        return out
    }

    private fun exchangeOnce(
        method: String, path: String, body: ByteArray?, type: String?,
        headers: Map<String, String>, auth: Boolean, readMs: Int,
    ): ByteArray {
        // base + path is plain concatenation, which is why base must not end with a slash.
        val c = Pins.open(URL(base + path)).apply {
            requestMethod = method
            // Connecting may take up to 10 s whatever readMs is; reads allow 20 s by default, and
            // chatMessages allows WAIT_SEC + 10 seconds for its long poll.
            connectTimeout = 10_000
            readTimeout = readMs
            setRequestProperty("Accept", "application/json")
            if (userAgent.isNotEmpty()) setRequestProperty("User-Agent", userAgent)
            // With auth false, as in renewal, no bearer is sent even when a token is held.
            if (auth) access?.let { setRequestProperty("Authorization", "Bearer $it") }
            // Extra headers are set last, so they replace an Accept, User-Agent or Authorization
            // value of the same name.
            headers.forEach { (k, v) -> setRequestProperty(k, v) }
        }
        return try {
            if (body != null) {
                // doOutput and Content-Type must be set before outputStream is opened, because
                // opening it starts the request.
                c.doOutput = true
                type?.let { c.setRequestProperty("Content-Type", it) }
                c.outputStream.use { it.write(body) }
            }
            // This sends the request if no body did and blocks until the status arrives; a timeout
            // or connection failure surfaces as an IOException.
            val status = c.responseCode
            if (status !in 200..299) {
                // errorStream may be null; an empty array then parses to an empty object, so code
                // and detail are null and the message falls back to the status.
                val o = parse(c.errorStream?.use { it.readBytes() } ?: ByteArray(0))
                // Non-primitive details values are kept as their JSON text; Retry-After is read
                // only in its integer-seconds form, so any other form gives null.
                throw ApiError(
                    status, o.p("code")?.contentOrNull, o.p("detail")?.contentOrNull,
                    o.o("details")?.mapValues { (_, v) -> (v as? JsonPrimitive)?.contentOrNull ?: v.toString() }.orEmpty(),
                    c.getHeaderField("Retry-After")?.trim()?.toIntOrNull(),
                )
            }
            // A 2xx body is read whole into memory.
            c.inputStream.use { it.readBytes() }
        } finally {
            // Runs on every path, after the body or error stream has been read or the exception
            // thrown.
            c.disconnect()
        }
    }

    // Form encoding, so a space becomes + rather than %20, and / or ? in an id stays inside its
    // path segment.
    private fun enc(s: String): String = URLEncoder.encode(s, Charsets.UTF_8)

    // A JSON null counts as absent, so every reader below gives its default for both a missing and
    // a null field.
    private fun JsonObject.p(k: String): JsonPrimitive? = (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }
    private fun JsonObject.s(k: String, d: String = ""): String = p(k)?.contentOrNull ?: d
    // intOrNull parses the primitive's content, so a quoted "7" reads as 7, while 1.5 or a
    // non-numeric string gives the default.
    private fun JsonObject.i(k: String, d: Int = 0): Int = p(k)?.intOrNull ?: d
    private fun JsonObject.l(k: String, d: Long = 0): Long = p(k)?.longOrNull ?: d
    private fun JsonObject.b(k: String, d: Boolean = false): Boolean = p(k)?.booleanOrNull ?: d
    private fun JsonObject.o(k: String): JsonObject? = this[k] as? JsonObject
    // A missing array gives an empty list and non-object entries are skipped, so the row mappers
    // never see nulls.
    private fun JsonObject.a(k: String): List<JsonObject> = (this[k] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }
}
