package net.telnoza.shared

/**
 * A set of chart tabs, **one symbol × timeframe per tab**.
 *
 * Pure and UI-free: `pick`/`add`/`close` return (tabs, activeIndex) so the
 * caller holds no mutable list and the logic stays unit-testable.
 */
object SymbolTabs {
    /** Max open tabs; opening another drops the oldest. */
    const val MAX = 8

    /** First-run defaults: the first few symbols on the fallback timeframe. */
    const val DEFAULT_COUNT = 3

    /**
     * Open [id] for editing. If a tab with that id is already open it is
     * activated; otherwise a new [id]@[interval] tab is added and activated.
     */
    fun pick(tabs: List<SymTab>, active: Int, id: Int, interval: Interval): Pair<List<SymTab>, Int> {
        if (tabs.getOrNull(active)?.id == id) return tabs to active
        val existing = tabs.indexOfFirst { it.id == id }
        if (existing >= 0) return tabs to existing
        return add(tabs, SymTab(id, interval))
    }

    /** Append a tab (never duplicates), cap at [MAX] by dropping the oldest. */
    fun add(tabs: List<SymTab>, tab: SymTab): Pair<List<SymTab>, Int> {
        // Equality covers the whole tab, so an existing tab keeps its position.
        if (tabs.contains(tab)) return tabs to tabs.indexOf(tab)
        var next = tabs + tab
        // Drops from the front, so the oldest go first: with 8 tabs, adding one gives 9, the first
        // is dropped, and the new tab ends up active at index 7.
        if (next.size > MAX) next = next.drop(next.size - MAX)
        return next to (next.size - 1)
    }

    /** Return the tabs with the active tab's timeframe replaced by [interval]. */
    fun setInterval(tabs: List<SymTab>, active: Int, interval: Interval): List<SymTab> =
        if (active in tabs.indices) tabs.toMutableList().apply {
            this[active] = this[active].copy(interval = interval)
        } else tabs

    /**
     * Close the tab at [index], keeping [active] on the right one and never
     * closing the last tab.
     */
    fun close(tabs: List<SymTab>, index: Int, active: Int): Pair<List<SymTab>, Int> {
        // An out-of-range index or a lone tab leaves everything unchanged.
        if (index !in tabs.indices || tabs.size <= 1) return tabs to active
        val next = tabs.toMutableList().apply { removeAt(index) }
        val newActive = when {
            // Closing the active tab activates the tab that slides into its place, or the new last
            // tab when it was last: closing index 2 of 3 activates 1.
            index == active -> minOf(index, next.size - 1)
            // Tabs left of the active one shift it down by one.
            index < active -> active - 1
            else -> active
        }
        return next to newActive
    }

    /**
     * A timeframe with no wire value is stored as "live", which intervalOf maps back.
     */
    fun key(interval: Interval): String = interval.wire ?: "live"

    fun intervalOf(key: String): Interval? =
        if (key == "live") Interval.Live else Interval.entries.firstOrNull { it.wire == key }

    /**
     * Persist the tab set as `id:key,...`. A bare `id` entry without a
     * timeframe is read back at the fallback timeframe.
     */
    fun encode(tabs: List<SymTab>): String = tabs.joinToString(",") { "${it.id}:${key(it.interval)}" }

    /**
     * Restore the saved set, kept to the ids in [valid]. Empty/garbled input
     * falls back to the first [DEFAULT_COUNT] valid ids on [fallback].
     */
    fun restore(saved: String?, valid: List<Int>, fallback: Interval): List<SymTab> {
        val ok = valid.toSet()
        val tabs = (saved ?: "").split(",").mapNotNull { raw ->
            val parts = raw.trim().split(":")
            // Entries with a non-numeric id, including the empty one from null or blank input, are
            // skipped.
            val id = parts[0].toIntOrNull() ?: return@mapNotNull null
            if (id !in ok) return@mapNotNull null
            SymTab(id, parts.getOrNull(1)?.let(::intervalOf) ?: fallback)
        }.distinct().take(MAX)
        return tabs.ifEmpty { valid.take(DEFAULT_COUNT).map { SymTab(it, fallback) } }
    }

    /** Restore the persisted active index, clamped into the restored set. */
    fun restoreActive(saved: Int, tabs: List<SymTab>): Int =
        if (saved in tabs.indices) saved else 0
}
