package net.telnoza.shared

/**
 * The channel defaults to empty, so toTicket then depends only on converted.
 */
data class ChatHandoff(
    val state: String,
    val waitEstimateSec: Int,
    val converted: Boolean,
    val queuePosition: Int? = null,
    val channel: String = "",
) {
    /** True when the chat was converted or handed to the ticket channel. */
    val toTicket: Boolean get() = converted || channel == "ticket"
}
