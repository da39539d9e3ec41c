package net.telnoza.shared

/**
 * Queue-position display model for the chat screen. The server reports
 * the spot, so we show "{n} ahead of you" — or "You're next" for the
 * head of the line (position 0). No line once we're not queued, or when
 * the server omitted a position.
 */
object ChatQueue {

    sealed interface Line
    data object Next : Line
    data class Ahead(val n: Int) : Line

    /** Spot label for a queued chat — null unless we're queued and the
     *  server gave a position. position 0 = you're next. */
    fun line(position: Int?, state: ChatState): Line? {
        // Bot, Agent, Ended and None give no line even when a position is present.
        if (state != ChatState.Queued) return null
        // A negative position is treated like a missing one.
        if (position == null || position < 0) return null
        // Example: position 3 gives Ahead(3), shown as "3 ahead of you" through the template.
        return if (position == 0) Next else Ahead(position)
    }

    /** Should the time-to-answer ESTIMATE line show? Always while not
     *  queued; while queued, suppressed at the head of the line (position
     *  0 → "you're next"). */
    fun showsWait(position: Int?, state: ChatState): Boolean =
        state != ChatState.Queued || position == null || position != 0

    /** Resolve the queue line to display text, or null for none. The
     *  caller supplies the already-resolved locale strings so this stays
     *  pure + testable without Android resources. */
    fun text(position: Int?, state: ChatState, aheadTpl: String, nextText: String): String? =
        when (val l = line(position, state)) {
            null -> null
            // This is the one case in which showsWait returns false.
            Next -> nextText
            // Literal "{n}" substitution, not format.
            is Ahead -> aheadTpl.replace("{n}", l.n.toString())
        }
}
