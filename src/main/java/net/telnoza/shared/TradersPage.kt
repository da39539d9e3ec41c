package net.telnoza.shared

/** One page of a traders query, with its match total. */
data class TradersPage(
    val items: List<Trader>,
    val period: Int?,
    val matched: Int? = null,
) {
    /**
     * True when matching traders remain past the first [loaded] rows; false
     * when [matched] is unknown.
     */
    fun hasMore(loaded: Int) = matched != null && loaded < matched
}
