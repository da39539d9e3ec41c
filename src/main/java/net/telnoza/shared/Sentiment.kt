package net.telnoza.shared

/** The market's leaning: how the buying splits UP vs DOWN.
 *  It is what the money has done, not a prediction of the price. */
data class Sentiment(
    val upPct: Int,
    val downPct: Int,
    val basis: String,    // how fresh the split is
    val asOf: String,     // the snapshot instant
)
