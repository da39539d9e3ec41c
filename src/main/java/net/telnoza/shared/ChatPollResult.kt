package net.telnoza.shared

/** One chat poll response. */
data class ChatPollResult(
    val msgs: List<TicketMsg>,
    val state: String,
    val seq: Int,
    val typing: String,
    val agentName: String,
    val queuePosition: Int? = null,
    val waitEstimateSec: Int? = null,
    /** Ticket status the server may report alongside the poll. */
    val status: Int? = null,
)
