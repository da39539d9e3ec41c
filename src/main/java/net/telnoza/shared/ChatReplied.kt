package net.telnoza.shared

/** A send/open resolved: the typing label and, when present, the ticket. */
data class ChatReplied(
    val typing: String,
    /** Updated ticket, when the response carried one. */
    val ticket: TicketDetail? = null,
)
