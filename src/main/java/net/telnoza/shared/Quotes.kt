package net.telnoza.shared

/**
 * Quote rules. Side 2 is the down side; any other side is treated as up.
 */
object Quotes {

    /** Shown payout for [side]; falls back to [contractBp] when there is no quote or no positive payout. */
    fun shownBp(q: Quote?, side: Int, contractBp: Int): Int {
        if (q == null) return contractBp
        val bp = if (side == SIDE_DOWN) q.downPayoutBp else q.upPayoutBp
        return if (bp > 0) bp else contractBp
    }

    /**
     * Fold a fresh acceptance into the local quote: overwrite that side's payout and
     * mark it personal. The side's availability from an existing quote is kept; without
     * a quote both sides start open.
     */
    fun withStale(
        q: Quote?,
        symbol: Int,
        play: Int,
        seconds: Int,
        side: Int,
        now: Int,
        was: Int?,
    ): Quote {
        // With no prior quote, both sides start at [was] when given, else at [now]; the accepted
        // side is then overwritten below.
        val base = q ?: Quote(
            symbol, play, seconds,
            was ?: now, was ?: now, true, true,
            true, "", null,
        )
        return if (side == SIDE_DOWN) base.copy(downPayoutBp = now, personal = true)
        else base.copy(upPayoutBp = now, personal = true)
    }

    /** Per-side availability; a missing quote is open (payout not known yet). */
    fun sideOpen(q: Quote?, side: Int): Boolean =
        q == null || if (side == SIDE_DOWN) q.downOpen else q.upOpen

    /** True when the basis is stake or payout and both shares are non-negative and sum to 100. */
    fun sentimentOk(s: Sentiment?): Boolean =
        s != null && (s.basis == "stake" || s.basis == "payout") &&
            s.upPct >= 0 && s.downPct >= 0 && s.upPct + s.downPct == 100

    /**
     * Recoverable STALE_QUOTE with `reason=payout_changed`: returns the positive
     * `payout_bp` to accept at, or null for anything else.
     */
    fun staleBp(t: Throwable): Int? {
        val e = t as? ApiError ?: return null
        // Any other code, or another reason, stays an ordinary failure for the caller.
        if (e.code != "STALE_QUOTE") return null
        if (e.details["reason"] != "payout_changed") return null
        // A missing, non-numeric or non-positive payout_bp gives null, so the error counts as not
        // recoverable.
        return e.details["payout_bp"]?.toIntOrNull()?.takeIf { it > 0 }
    }
}
