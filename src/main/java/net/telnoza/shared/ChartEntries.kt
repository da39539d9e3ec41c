package net.telnoza.shared

/** Edge marker for a position's upper barrier entry. */
const val EDGE_HI = 1
/** Edge marker for a position's lower barrier entry. */
const val EDGE_LO = -1

/**
 * Chart entries for the open positions on one instrument: every position on it whose expiry is
 * still in the future.
 */
object ChartEntries {
    /**
     * The chart entries for the open positions on [code] that have time left at [nowMs].
     *
     * [edgeLabel] (optional, default null): when supplied and the position's kind has barriers with both
     * [Position.barrierHi] and [Position.barrierLo] set, the position yields two entries, one per barrier,
     * labeled by [edgeLabel] with [EDGE_HI]/[EDGE_LO]. Otherwise it yields ONE entry at its entry price.
     */
    fun of(
        open: List<Position>,
        code: String,
        nowMs: Long,
        edgeLabel: ((Int, Long) -> String)? = null,
        label: (Position) -> String,
    ): List<ChartEntry> {
        // Positions for which Countdown.left returns null are dropped before the symbol and
        // time-left filter.
        return open
            .mapNotNull { p -> Countdown.left(p.expireAt, nowMs)?.let { p to it } }
            .filter { (p, left) -> p.symbol == code && left > 0L }
            .map { (p, left) ->
                val cd = Countdown.label(left)
                // This suffix is built once per position and reused by both barrier lines.
                val tail = "${label(p)} · $cd"                   // the suffix shared by every line on this position
                val hi = p.barrierHi
                val lo = p.barrierLo
                // A position yields a single line if it has no barriers, if either barrier is
                // null, or if no edgeLabel is given.
                if (!hasBarriers(p.sideKind) || edgeLabel == null || hi == null || lo == null) {
                    // Edge marker 0 identifies the entry-price line, distinct from EDGE_HI and
                    // EDGE_LO.
                    listOf(ChartEntry(p.entryPrice, p.sideKind, tail, 0, label(p), cd))   // ONE entry at the entry price
                } else {
                    // The upper-barrier entry always comes before the lower one. edgeLabel is
                    // called twice per edge.
                    listOf(
                        ChartEntry(hi, p.sideKind, "${edgeLabel(EDGE_HI, hi)} · $tail", EDGE_HI, "${edgeLabel(EDGE_HI, hi)} · ${label(p)}", cd),
                        ChartEntry(lo, p.sideKind, "${edgeLabel(EDGE_LO, lo)} · $tail", EDGE_LO, "${edgeLabel(EDGE_LO, lo)} · ${label(p)}", cd),
                    )
                }
            }
            .flatten()
    }
}
