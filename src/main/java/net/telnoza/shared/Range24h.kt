package net.telnoza.shared

/**
 * Trailing 24-hour high/low from timestamped bars. Bars older than a day, or with a
 * zero high or low, are ignored.
 *
 * [withLive] folds the current live price into an already-computed range without
 * re-walking the bar set.
 */
object Range24h {
    fun of(bars: List<Bar>, nowMs: Long): Pair<Long, Long>? {
        // The cutoff is inclusive: a bar exactly 24h old still counts.
        val day = bars.filter { it.tMs >= nowMs - 24 * 3600_000L && it.h > 0 && it.l > 0 }
        if (day.isEmpty()) return null
        return day.maxOf { it.h } to day.minOf { it.l }
    }

    /**
     * Widen the bar-derived range by the live price: what of() on the same bars with a
     * trailing live bar would produce, without the re-walk. null stays null.
     */
    fun withLive(range: Pair<Long, Long>?, live: Long?): Pair<Long, Long>? {
        if (range == null || live == null || live <= 0) return range
        return maxOf(range.first, live) to minOf(range.second, live)
    }

    /**
     * Live move in basis points against the 24h-ago anchor implied by [listPrice] and
     * [changeBp]. Falls back to [changeBp] when the live price or anchor is unknown.
     */
    fun liveChangeBp(listPrice: Long, changeBp: Int, live: Long?): Int {
        // changeBp at or below -10000 would make the anchor divisor zero or negative.
        if (live == null || live <= 0 || listPrice <= 0 || changeBp <= -10000) return changeBp
        // E.g. listPrice 11000 at changeBp 1000 gives an anchor of 10000; live 10500 then yields
        // 500 bp.
        val comparableAnchor = (listPrice * 10_000.0) / (10_000.0 + changeBp)
        if (comparableAnchor <= 0) return changeBp
        return Math.rint(((live - comparableAnchor) / comparableAnchor) * 10_000.0).toInt()
    }
}
