package net.telnoza.shared

/**
 * Who is currently serving the conversation — the label the server reports,
 * defined once.
 */
enum class ChatState(val wire: String) {
    Bot("bot"),
    /** Chat queued for a human. */
    Queued("queued"),
    Agent("agent"),
    /** The conversation is over; polling stops. */
    Ended("ended"),
    /** Unrecognised — leave the current state untouched. */
    None("");

    /**
     * Matching is exact and case-sensitive, so null, empty or "Bot" all give None and the state
     * stays put.
     */
    companion object {
        /** Unknown labels map to [None] (never move state). */
        fun of(s: String?): ChatState = when (s) {
            "bot" -> Bot
            "queued" -> Queued
            "agent" -> Agent
            "ended" -> Ended
            else -> None
        }
    }
}
