package net.telnoza.shared

// The display title for a ticket: a chat ticket (by channel or by origin) shows [chatLabel], any other
// ticket shows its subject.
object SupportTitle {
    /**
     * Without an origin, the empty default never matches, so channel alone decides.
     */
    fun of(channel: String, subject: String, chatLabel: String, origin: String = ""): String =
        if (channel == "chat" || origin == "chat") chatLabel else subject
}
