package net.telnoza.shared

/**
 * Built from its first four fields alone, a line has no code, id, agent name, cites or actions.
 */
data class TicketMsg(
    val kind: Int, val at: String, val body: String, val fileIds: List<String>,
    /** Optional code attached to the line. */
    val code: String? = null,
    /** Per-line id and the conversation's sequence number. */
    val id: String = "",
    val seq: Int = 0,
    /** The answering agent's display name. */
    val agentName: String = "",
    /** Sources cited by the line. */
    val cites: List<ChatCite> = emptyList(),
    /** Actions attached to the line. */
    val actions: List<ChatAction> = emptyList(),
)
