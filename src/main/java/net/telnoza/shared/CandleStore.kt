package net.telnoza.shared

/**
 * Locked-candle assembler: buckets a LIVE tape of `(atMs, price)` ticks into fixed-width OHLC bars.
 *
 *   • FROZEN bars (every bucket before the current one, `k < kNow`) get OHLC ONCE and are NEVER
 *     recomputed => a LOCKED candle.
 *   • The CURRENT (still-open) bucket is the ONLY bar allowed to change: open set by its first tick,
 *     high/low/close extend with new ticks.
 *   • When a bucket's time expires it locks; the next bucket becomes current.
 *
 * Ordering is the CALLER's contract: input is `(atMs, price)` already filtered to the wanted instrument,
 * in ascending time. Buckets are floor-divided on ABSOLUTE epoch time, so this is only valid for
 * fixed-ms periods whose bar grid is epoch-aligned.
 *
 * Emits exactly [count] time buckets ENDING at "now" (the still-forming current bucket included), each
 * candle null until ticks have landed in it.
 */
class CandleStore(
    /** Width of one candle, in ms (5_000 = 5 s). */
    private val bucketMs: Long = TimeAxis.LIVE_BAR_MS,
    /** How many time-buckets to emit. */
    private val count: Int = LIVE_BARS,
) {
    /** Frozen (LOCKED) buckets: bucketIndex → its one-and-only OHLC, never changed once set. */
    private val closed = HashMap<Long, Candle>()

    /**
     * Bucket [prices] (each `(atMs, price)`, ascending) into the trailing window ending at [nowMs].
     * Returns for each of the [count] buckets `(startMs, candle?)`. Mutates the frozen map (locks
     * buckets that have now ended). [nowMs] is the caller's clock.
     */
    fun buckets(prices: List<Pair<Long, Long>>, nowMs: Long): List<Pair<Long, Candle?>> {
        // With the 5 s default, nowMs 12,345 gives kNow 2. Buckets index absolute epoch time.
        val kNow = nowMs / bucketMs                 // the CURRENT (still-open) bucket index
        // k0..kNow is inclusive, so the window holds exactly count buckets. For count 120, k0 is
        // kNow-119.
        val k0 = kNow - (count - 1)                 // the oldest bucket in the window
        // Build every in-window bucket from the offered ticks; out-of-window ticks are skipped.
        val current = HashMap<Long, Candle>()
        // current is rebuilt from scratch on every call. Afterwards, any past bucket not already
        // in closed is copied in once and never overwritten, so ticks arriving later for it are
        // ignored.
        for ((atMs, price) in prices) {
            val k = atMs / bucketMs
            // Ticks older than the window or beyond kNow are skipped.
            if (k !in k0..kNow) continue
            val prev = current[k]
            // Open and close depend on arrival order, which relies on the caller's ascending-time
            // contract.
            current[k] = if (prev == null) Candle(price, price, price, price)                    // open
                         else Candle(prev.o, maxOf(prev.h, price), minOf(prev.l, price), price)   // extend
        }
        // Freeze every OLD bucket from THIS window that isn't yet locked.
        for ((k, c) in current) if (k != kNow) closed.putIfAbsent(k, c)
        // Bound the lock map (keeps a tail beyond the window).
        if (closed.size > 200) closed.keys.removeAll { it < kNow - 200 }
        // Resolve the emitted window: old buckets are LOCKED (closed wins); the current bucket is live.
        return (k0..kNow).map { k -> (k * bucketMs) to (if (k == kNow) current[k] else (closed[k] ?: current[k])) }
    }

    /** How many buckets are currently LOCKED. */
    val frozenCount: Int get() = closed.size
}
