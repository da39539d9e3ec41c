package net.telnoza.shared

/**
 * One prediction-market series with its currently live markets.
 */
data class PmSeries(
    val slug: String,
    val title: String,
    /** Underlying asset chip, e.g. "SOL", "BTC", "ETH". */
    val asset: String,
    /** Series kind; "above" marks an above-threshold series. */
    val kind: String,
    val recurrence: String,
    val category: String,
    val live: List<PmMarket>,
    val nextOpensAt: String,
) {
    /**
     * Exact, case-sensitive match: any other kind, including "Above", is not an above series.
     */
    val isAbove: Boolean get() = kind == "above"
}
