/*
 * Removes markets whose ids appear as positive external ids among the PmMarket entries, leaving
 * only the unmirrored rows in their original order.
 */
package net.telnoza.shared

object Mirrored {
    fun keep(ids: List<Long>, extIds: List<Long>): List<Long> {
        val m = fromExt(extIds)
        return if (m.isEmpty()) ids else ids.filter { it !in m }
    }
    /**
     * Ids of zero or below are dropped, so they never exclude a row.
     */
    fun fromExt(extIds: List<Long>): Set<Long> = extIds.filter { it > 0 }.toSet()
    fun mirroredIds(pm: List<PmMarket>): Set<Long> = fromExt(pm.map { it.extMarketId })
    fun unmirrored(rows: List<Market>, pm: List<PmMarket>): List<Market> {
        val keep = keep(rows.map { it.id }, pm.map { it.extMarketId }).toSet()
        return rows.filter { it.id in keep }
    }
}
