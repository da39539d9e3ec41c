package net.telnoza.shared

/* Traders-Plaza list logic: the search/favourites filter and the seven
 * ranking sorts. */

/** nickname input cap. */
const val TRADER_NAME_MAX = 24

/** Win-rate to RANK by for the selected period: the period-aware
 *  [Trader.stats] rate when present, else the lifetime rate. */
fun Trader.periodWinRateBp(): Int = stats?.winRateBp ?: winRateBp

/** Settled-prediction count for the selected period (period stats when present). */
fun Trader.periodSettled(): Int = stats?.total ?: settled

/** Filter + sort the plaza list rows. */
fun plazaRows(
    rows: List<Trader>, favs: Set<Long>, query: String, sort: PlazaSort, favOnly: Boolean
): List<Trader> {
    // Trimmed and lowercased, so a blank query keeps every row; a row matches on its nickname
    // ignoring case or on digits inside its id, e.g. "42" matches 1423.
    val q = query.trim().lowercase()
    // Original positions ride along so every sort can end on the index, keeping ties in input
    // order.
    return rows
        .withIndex()
        .filter { (_, t) ->
            (!favOnly || t.traderId in favs) &&
                (q.isEmpty() || t.nickname.lowercase().contains(q) || t.traderId.toString().contains(q))
        }
        .sortedWith(
            when (sort) {
                // Keeps the incoming order; no field is compared.
                PlazaSort.RETURN     -> compareBy { it.index }
                // Rows with nothing settled sink; then highest period win-rate first,
                // original order on ties.
                PlazaSort.WIN_RATE   -> compareBy<IndexedValue<Trader>> { it.value.periodSettled() == 0 }
                    .thenByDescending { it.value.periodWinRateBp() }
                    .thenBy { it.index }
                PlazaSort.FOLLOWERS  -> compareByDescending<IndexedValue<Trader>> { it.value.followers }.thenBy { it.index }
                // Most settled predictions in the selected period first, falling back
                // to the lifetime count.
                PlazaSort.SETTLED    -> compareByDescending<IndexedValue<Trader>> { it.value.periodSettled() }.thenBy { it.index }
                // Period metric sorts: rows without the metric sink.
                PlazaSort.PNL -> compareBy<IndexedValue<Trader>> { it.value.stats == null }
                    .thenByDescending { it.value.stats?.pnl ?: 0 }.thenBy { it.index }
                // Smallest drawdown first; rows with no stats, or stats with nothing settled in
                // the period, sink.
                PlazaSort.DRAWDOWN -> compareBy<IndexedValue<Trader>> { (it.value.stats?.total ?: 0) == 0 }
                    .thenBy { it.value.stats?.maxDrawdownBp ?: 0 }.thenBy { it.index }
                // Missing stats also count as no Sharpe and sink.
                PlazaSort.SHARPE -> compareBy<IndexedValue<Trader>> { it.value.stats?.sharpe == null }
                    .thenByDescending { it.value.stats?.sharpe ?: 0.0 }.thenBy { it.index }
            }
        )
        .map { (_, t) -> t }
}

/** The Become-a-trader status card's action for a profile review state code:
 *  0 pending · 1 approved · 2/3 rejected · 4 suspended; any other code
 *  routes to APPLY. */
fun applyAction(state: Int): ApplyAction = when (state) {
    0 -> ApplyAction.PENDING
    1 -> ApplyAction.SHARE
    2, 3 -> ApplyAction.REAPPLY
    4 -> ApplyAction.SUSPENDED
    else -> ApplyAction.APPLY
}
