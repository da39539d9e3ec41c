/*
 * Holds one quote's up and down payouts, whether each side is open, and an optional sentiment.
 */
package net.telnoza.shared

data class Quote(
    val symbol: Int,
    val play: Int,
    val seconds: Int,
    val upPayoutBp: Int,
    val downPayoutBp: Int,
    val upOpen: Boolean,
    val downOpen: Boolean,
    val personal: Boolean,
    val asOf: String,
    val sentiment: Sentiment?,
    val expiry: String = "",
)
