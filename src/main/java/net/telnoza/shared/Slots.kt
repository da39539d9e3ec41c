package net.telnoza.shared

/**
 * Shared expiry/slot domain helpers: what is open, what's next and how much
 * time is left. Pure Kotlin with no platform access: every time input is an
 * explicit `serverNowMs` plus the local receipt time of the last fetch; the
 * server→local offset is computed once and remaining seconds are nudged locally.
 */
object Slots {
    /** Refresh interval (ms). */
    const val REFRESH_MS: Long = 30_000

    /** The preferred "default expiry" step (minutes). */
    const val DEFAULT_STEP = 5

    /** Expiries shown per slot grid. */
    const val PER_STEP = 3

    // ── serverNowMs + clock offset (no per-second refetch) ──────────────────

    /** Server(ms) minus local(ms) at fetch time; 0 when the server gave no clock. */
    fun offsetMs(serverNowMs: Long?, localAtFetchMs: Long): Long = if (serverNowMs == null) 0L else serverNowMs - localAtFetchMs

    // ── availability ─────────────────────────────────────────────────────────

    /** The lock instant for a step (null = no tier honours it). */
    fun lockMs(
        e: SlotExpiry,
        step: Int,
    ): Long? {
        // With tiers present, only an exact step match counts and the expiry's own stepMinutes and
        // lockAtMs are ignored.
        if (e.tiers.isNotEmpty()) return e.tiers.firstOrNull { it.stepMinutes == step }?.lockAtMs
        // Without tiers, an expiry honours every step up to its own stepMinutes with one lock
        // time; stepMinutes 15 covers steps 5 and 10.
        return if (e.stepMinutes >= step) e.lockAtMs else null
    }

    /** True while `step` is still bookable at `serverNowMs`. */
    fun openFor(
        e: SlotExpiry,
        step: Int,
        serverNowMs: Long,
    ): Boolean = (lockMs(e, step) ?: Long.MIN_VALUE) > serverNowMs

    /** Expiries that still have ≥1 bookable step at `serverNowMs`. */
    fun open(
        c: Contract,
        serverNowMs: Long,
    ): List<SlotExpiry> =
        c.expiries.filter {
            // Mirrors lockMs: any tier still unlocked keeps a tiered expiry, otherwise its own
            // lock time decides.
            if (it.tiers.isNotEmpty()) it.tiers.any { t -> t.lockAtMs > serverNowMs } else it.lockAtMs > serverNowMs
        }

    // ── steps ────────────────────────────────────────────────────────────────

    /** Step buckets (minutes) that still have a bookable expiry. */
    fun steps(
        c: Contract,
        serverNowMs: Long,
    ): List<Int> {
        val all: List<Int> =
            if (c.stepsMinutes.isNotEmpty()) {
                // The contract's list is used as given, with no sorting or deduplication.
                c.stepsMinutes
            } else {
                c.expiries
                    .flatMap { e ->
                        val fromTiers = e.tiers.map { it.stepMinutes }
                        if (fromTiers.isNotEmpty()) fromTiers else listOf(e.stepMinutes)
                    }.distinct()
                    .sorted()
            }
        // A step is kept only while at least one expiry is still open for it.
        return all.filter { s -> c.expiries.any { openFor(it, s, serverNowMs) } }
    }

    /** The next `limit` expiries still bookable at `step`. */
    fun forStep(
        c: Contract,
        step: Int,
        serverNowMs: Long,
        limit: Int = PER_STEP,
    ): List<SlotExpiry> = c.expiries.filter { openFor(it, step, serverNowMs) }.take(limit)

    /**
     * Resolve the effective (step, expiry): step → the requested one, else the default
     * step, else the first open; expiry → prefer `was`, else the first open.
     */
    fun pickIn(
        c: Contract,
        step: Int?,
        was: String?,
        serverNowMs: Long,
    ): Pair<Int, SlotExpiry>? {
        val all = steps(c, serverNowMs)
        // Fallback order is the requested step, then DEFAULT_STEP, then the first open step; null
        // when nothing is open.
        val s = all.firstOrNull { it == step } ?: all.firstOrNull { it == DEFAULT_STEP } ?: all.firstOrNull() ?: return null
        val list = forStep(c, s, serverNowMs)
        // `was` is matched only within the first PER_STEP open expiries, so a selection further
        // down falls back to the first.
        val e = list.firstOrNull { it.expiry == was } ?: list.firstOrNull() ?: return null
        return s to e
    }

    /** The lock cutoff (whole seconds) for a step off the contract tier ladder, or null. */
    fun cutoffSeconds(
        c: Contract,
        step: Int,
    ): Int? = c.tierRules.firstOrNull { it.stepMinutes == step }?.cutoffSeconds?.takeIf { it > 0 }

    // ── remaining seconds (locally nudged, no per-second refetch) ────────────

    fun secondsToLock(
        e: SlotExpiry,
        step: Int,
        serverNowMs: Long,
    ): Long {
        val l = lockMs(e, step)
        // Rounds up, so 1 ms left shows 1 and 1001 ms shows 2; past the lock or with no lock for
        // this step it is 0.
        return if (l != null) ((l - serverNowMs).coerceAtLeast(0) + 999) / 1000 else 0L
    }

    fun secondsToExpiry(
        e: SlotExpiry,
        serverNowMs: Long,
    ): Long = ((e.expiryMs - serverNowMs).coerceAtLeast(0) + 999) / 1000

    // ── clock formatting ─────────────────────────────────────────────────────

    fun clock(seconds: Long): String {
        val s = if (seconds < 0) 0L else seconds
        val h = s / 3600
        val m = (s % 3600) / 60
        val ss = s % 60
        // Minutes are zero-padded only when hours lead: 3725 s gives "1:02:05", 125 s gives
        // "2:05".
        val mm = if (h > 0) pad(m) else "$m"
        return if (h > 0) "$h:$mm:${pad(ss)}" else "$m:${pad(ss)}"
    }

    private fun pad(v: Long) = if (v < 10) "0$v" else "$v"

    // ── slot-error classification ────────────────────────────────────────────

    fun modeMismatch(t: Throwable) = t is ApiError && t.code == "SLOT_MODE_MISMATCH"

    fun slotClosed(t: Throwable) = t is ApiError && t.code == "SLOT_CLOSED"
}
