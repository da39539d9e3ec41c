package net.telnoza.shared

// The support inbox data plane (tickets, chat, help). [Live] forwards to [Api]; other implementations can
// stand in for it.
interface SupportBackend {
    /**
     * Both open and reply take a caller-supplied idemKey that Live passes unchanged to Api.
     */
    suspend fun open(ctx: ChatContext, idemKey: String, demo: Boolean): ChatSession
    suspend fun poll(id: String, after: Int): ChatPollResult
    suspend fun reply(id: String, body: String, fileIds: List<String>, idemKey: String): ChatReplied
    suspend fun handoff(id: String): ChatHandoff

    suspend fun close(id: String): TicketDetail
    suspend fun rate(id: String, score: Int, comment: String): TicketDetail
    suspend fun unread(): SupportUnread
    suspend fun helpSearch(q: String): List<HelpRow>
    suspend fun helpArticle(kbId: String): HelpArticle

    // [upload] returns a handle for the stored file; [file] fetches the bytes by id.
    suspend fun upload(
        bytes: ByteArray,
        name: String,
        mime: String
    ): String
    suspend fun file(id: String): ByteArray

    /**
     * These defaults call Api directly, so an implementation that does not override them still
     * reads tickets from the server.
     */
    suspend fun tickets(): List<Ticket> = Api.tickets()
    suspend fun ticket(id: String): TicketDetail = Api.ticket(id)

    // One page of the caller's tickets. The default only serves the first page from [tickets]; any
    // later offset gets an empty page.
    suspend fun ticketPage(offset: Int, limit: Int = 50): TicketPage =
        if (offset > 0) TicketPage.empty(offset, limit) else TicketPage.whole(tickets(), limit)

    /**
     * Live is a single shared instance with no fields of its own.
     */
    companion object {
        // Forwards every call to [Api]; [tickets]/[ticket] use the interface defaults.
        val Live = object : SupportBackend {
            // Return types are inferred from the Api calls and must match the interface's.
            override suspend fun open(ctx: ChatContext, idemKey: String, demo: Boolean) = Api.openChat(ctx, idemKey, demo)
            override suspend fun poll(id: String, after: Int) = Api.chatMessages(id, after)
            override suspend fun reply(id: String, body: String, fileIds: List<String>, idemKey: String) =
                Api.chatReply(id, body, fileIds, idemKey)
            override suspend fun handoff(id: String) = Api.chatHandoff(id)
            override suspend fun close(id: String) = Api.closeTicket(id)
            override suspend fun rate(id: String, score: Int, comment: String) = Api.rateTicket(id, score, comment)
            override suspend fun unread() = Api.supportUnread()
            override suspend fun helpSearch(q: String) = Api.helpSearch(q)
            override suspend fun helpArticle(kbId: String) = Api.helpArticle(kbId)
            override suspend fun upload(bytes: ByteArray, name: String, mime: String) =
                Api.uploadTicketFile(bytes, name, mime)
            override suspend fun file(id: String) = Api.ticketFile(id)
            // Unlike the default, every offset reaches the server, so later pages are not empty.
            // Named arguments keep offset and limit from being swapped.
            override suspend fun ticketPage(offset: Int, limit: Int) = Api.ticketPage(limit = limit, offset = offset)
        }
    }
}

// The reply fingerprint: ticket id, body hash and length, and the attached file ids.
fun chatReplySig(ticketId: String, body: String, fileIds: List<String>): String =
    "chat:$ticketId:${body.hashCode()}:${body.length}:${fileIds.joinToString(",")}"
