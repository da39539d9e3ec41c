/*
 * Combines time-ordered Bar lists by tMs, and decides when more older bars are needed.
 */
package net.telnoza.shared

object Older {

    fun keep(older: List<Bar>, firstMs: Long): List<Bar> =
        older.filter { it.tMs < firstMs }

    fun prepend(older: List<Bar>, cur: List<Bar>): List<Bar> = older + cur

    fun exhausted(kept: List<Bar>): Boolean = kept.size < 2

    /**
     * Empty fresh keeps cur; otherwise cur times 1,2,3 with fresh 3,4 gives 1,2,3,4.
     */
    fun merge(cur: List<Bar>, fresh: List<Bar>): List<Bar> {
        val cut = fresh.firstOrNull()?.tMs ?: return cur
        return cur.filter { it.tMs < cut } + fresh
    }

    fun nearLeftEdge(offset: Int, visible: Int, total: Int, margin: Int = 20): Boolean =
        total > 0 && offset + visible >= total - margin
}
