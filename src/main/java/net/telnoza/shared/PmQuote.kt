package net.telnoza.shared

/**
 * A PM venue quote: buy and sell ladders in basis points, the mid, fee and
 * default slippage, with open flags for each side and their cut-off times.
 */
data class PmQuote(
    val buyBp: List<Int>,
    val midBp: Int,
    val asOf: String,
    val stale: Boolean,
    val open: Boolean,
    val feeBp: Int,
    val sellBp: List<Int>,
    val sellOpen: Boolean,
    val sellUntil: String,
    val buyUntil: String = "",
    val slipDefaultBp: Int,
)
