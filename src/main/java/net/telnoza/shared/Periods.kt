package net.telnoza.shared

/**
 * Filtering lists of timestamped items by a [Period] or by an explicit time range.
 */
object Periods {
    fun contains(p: Period, iso: String, nowMs: Long, startOfTodayMs: Long): Boolean {
        if (p == Period.All) return true
        val t = Countdown.parse(iso.trim()) ?: return false
        // All returned above, so days is non-null here. Today starts at startOfTodayMs rather than
        // now; D7 starts at nowMs − 604_800_000.
        val from = if (p == Period.Today) startOfTodayMs else nowMs - p.days!! * 86_400_000L
        return t >= from
    }

    /**
     * All keeps every item, even ones with unparseable timestamps, which other periods drop.
     */
    fun <T> filter(items: List<T>, p: Period, nowMs: Long, startOfTodayMs: Long, at: (T) -> String): List<T> =
        if (p == Period.All) items else items.filter { contains(p, at(it), nowMs, startOfTodayMs) }

    /** Whether the timestamp lies in [fromMs, untilMs); false if it can't be parsed. */
    fun between(iso: String, fromMs: Long, untilMs: Long): Boolean {
        val t = Countdown.parse(iso.trim()) ?: return false
        return t >= fromMs && t < untilMs
    }

    fun <T> filterBetween(items: List<T>, fromMs: Long, untilMs: Long, at: (T) -> String): List<T> =
        items.filter { between(at(it), fromMs, untilMs) }
}
