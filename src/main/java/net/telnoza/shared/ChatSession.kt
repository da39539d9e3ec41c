package net.telnoza.shared

/**
 * The chat screen's live snapshot: the conversation ticket, whether an AI reply
 * rode the create, who is staffed, the wait estimate, the operating hours, the
 * demo flag, and the queue position for a queued chat. Null position = not
 * queued or unknown.
 */
data class ChatSession(
    val ticket: TicketDetail,
    val ai: Boolean,
    val agentsOnline: Int,
    val waitEstimateSec: Int,
    val hours: ChatHours,
    val demo: Boolean,
    val queuePosition: Int? = null,
) {
    /** True once the ticket's channel is no longer "chat". */
    val convertedToTicket: Boolean
        get() = ticket.channel != "chat"
}
