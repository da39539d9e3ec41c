package net.telnoza.shared

/**
 * contracts defaults to empty, so a listed chain may have no entry.
 */
data class PayinCoin(
    val token: String,
    val chains: List<String>,
    /** Deposit contract per chain. */
    val contracts: Map<String, PayinContract> = emptyMap(),
)
