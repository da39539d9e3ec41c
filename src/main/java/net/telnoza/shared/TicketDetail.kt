package net.telnoza.shared

/**
 * Built from its first six fields alone, this is a plain ticket with no origin, chat state,
 * sequence or rating.
 */
data class TicketDetail(
    val id: String, val no: String, val subject: String, val status: Int,
    val related: String, val msgs: List<TicketMsg>,
    /** Conversation channel, "ticket" unless set. */
    val channel: String = "ticket",
    /** Where the conversation came from; empty when unknown. */
    val origin: String = "",
    /** Chat state marker; empty for a ticket. */
    val state: String = "",
    /** Chat sequence counter. */
    val seq: Int = 0,
    /** The caller's rating of the chat, else 0. */
    val ratedScore: Int = 0,
)
