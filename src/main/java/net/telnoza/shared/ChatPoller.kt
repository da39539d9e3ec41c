package net.telnoza.shared

/**
 * Pure chat long-poll machine. The HTTP loop sits outside; this owns the
 * SCHEDULING invariants:
 *   - the resume cursor only ever advances: max(after, response.seq,
 *     last msg seq) — a stale/duplicate poll cannot rewind it;
 *   - delay composition: on failure, the backoff and any retry_after
 *     (capped at 30s) are composed and the LARGER honored; an empty
 *     long-poll answered too fast (< 2s) waits 2s before re-polling.
 */
class ChatPoller(after: Int = 0) {
    var after: Int = after
        private set
    var failures: Int = 0
        private set
    var state: ChatState = ChatState.None
        private set
    /** Paused while a send/rate is in flight. */
    var paused: Boolean = false
        private set
    /** Delay the next poll should honor: 0 when healthy, the composed
     *  failure or throttle delay otherwise. */
    private var nextMs: Long = 0

    /** May a NEW poll be issued right now? Not while paused or once the
     *  conversation has ended. */
    fun shouldPoll(): Boolean = !paused && state != ChatState.Ended

    /** Delay before the next poll; start it immediately when this is 0. */
    fun nextDelayMs(): Long = nextMs

    /** Seed from the opening response: adopt the conversation's seq
     *  watermark (never moving the cursor back) and the initial state. */
    fun seed(after: Int, state: ChatState) {
        // maxOf keeps a seed that arrives after polls from pulling the cursor behind messages
        // already consumed.
        this.after = maxOf(this.after, after)
        this.state = state
    }

    /** Apply one poll response. [elapsedMs] = how long that poll took;
     *  an empty poll answered faster than 2s is throttled. */
    fun onSuccess(r: ChatPollResult, elapsedMs: Long) {
        // Cursor only advances.
        after = maxOf(after, r.seq, ChatMsgs.lastSeq(r.msgs))
        // A success resets the count, so the next failure starts the backoff again from its first
        // step.
        failures = 0
        // An unknown label advances the cursor but never moves state,
        // and an ended conversation stays ended.
        val next = ChatState.of(r.state)
        if (next != ChatState.None && state != ChatState.Ended) state = next
        // Examples: an empty reply after 300 ms waits 2000 ms. An empty reply after a full
        // long-poll, or any reply with messages, re-polls at once.
        nextMs = if (r.msgs.isEmpty() && elapsedMs < EMPTY_GAP_MS) EMPTY_GAP_MS else 0
    }

    /** Apply one poll failure → schedule a backoff, keep the cursor. */
    fun onFailure(t: Throwable) {
        failures++
        val back = Backoff.delayMs(failures, BASE_MS)
        // Only an ApiError with a positive retryAfterSec counts. Its seconds become milliseconds,
        // capped at Backoff.CAP_MS, and anything else gives 0.
        val hdr = (t as? ApiError)?.retryAfterSec?.takeIf { it > 0 }
            ?.toLong()?.times(1000)?.let { minOf(it, Backoff.CAP_MS) } ?: 0L
        // The larger of the two wins, so a short backoff never undercuts a server throttle.
        nextMs = maxOf(back, hdr)
    }

    /**
     * Terminal: mark the machine ended — any in-flight response can still
     * advance the cursor but never un-end the conversation.
     */
    fun end() { state = ChatState.Ended }

    /**
     * State-label transition, defined separately from the ingest so it
     * is testable without network I/O.
     */
    fun nextState(current: ChatState, incoming: String): ChatState {
        // Ended absorbs every label, matching end() and onSuccess.
        if (current == ChatState.Ended) return current
        val parsed = ChatState.of(incoming)
        return if (parsed == ChatState.None) current else parsed
    }

    /** Mutual exclusion with an in-flight send/rate. */
    fun pause() { paused = true }

    /** Lift the pause and allow an immediate poll. */
    fun resume() { paused = false; nextMs = 0 }

    companion object {
        const val WAIT_SEC = 25
        /** Base delay for the failure backoff. */
        const val BASE_MS = 2_000L
        /** An empty long-poll answered faster than this waits this long. */
        const val EMPTY_GAP_MS = 2_000L
    }
}
