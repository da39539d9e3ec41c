package net.telnoza.shared

/**
 * A page of markets plus the pagination values that page reported.
 * `rows` is only this page's slice.
 */
data class PmMarketPage(
    val rows: List<PmMarket>,
    /** Size of the full filtered set; negative when the total is unknown. */
    val matched: Int,
    /** The `offset` this page was fetched with. */
    val offset: Int,
    /** The `limit` this page was fetched with. */
    val limit: Int,
) {
    /** True when more rows remain past this page's end.
     *
     *  A known total (>= 0) is used directly; otherwise a full page is taken
     *  to mean more rows may follow. */
    val hasMore: Boolean
        get() = if (matched >= 0) matched > offset + rows.size
        else rows.size >= limit
}
