package net.telnoza.shared

/** The freshest positive price for a symbol, or null when none is known. */
object LivePrice {

    /**
     * A positive last tick wins, then the symbol's positive lastPrice. Zero or negative values
     * count as unknown.
     */
    fun of(ticks: List<Tick>, sym: Symbol?): Long? =
        ticks.lastOrNull()?.price?.takeIf { it > 0L } ?: sym?.lastPrice?.takeIf { it > 0L }

    /** Fold [live] into the picked symbol only when it is a positive price. */
    fun syms(syms: List<Symbol>, pickedId: Int, live: Long?): List<Symbol> {
        if (live == null || live <= 0L) return syms
        return syms.map { s ->
            if (s.id != pickedId || s.lastPrice == live) s
            else s.copy(
                lastPrice = live,
                changeBp = if (s.changeAvailable) Range24h.liveChangeBp(s.lastPrice, s.changeBp, live)
                           else s.changeBp,
            )
        }
    }

    /** Re-mark the last bar's close to [live], widening its high/low so the series never contradicts it. */
    fun bars(bars: List<Bar>, live: Long?): List<Bar> {
        if (live == null || live <= 0L || bars.isEmpty()) return bars
        val last = bars.last()
        if (last.c == live) return bars
        // Example: a bar with h=105, l=95, c=100 and live=110 becomes h=110, l=95, c=110.
        return bars.dropLast(1) + last.copy(h = maxOf(last.h, live), l = minOf(last.l, live), c = live)
    }
}
