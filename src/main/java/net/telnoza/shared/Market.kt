package net.telnoza.shared

/**
 * One market row. The two `*Available` flags say whether a price or a trade
 * may be shown for it.
 */
data class Market(
    val id: Long,
    val title: String,
    val category: String,
    val status: Int,
    val statusLabel: String,
    val tradable: Boolean,
    val whyNotCode: String,
    val volumeUsd: Long,
    val liquidityUsd: Long,
    val endsAt: String,
    val outcome: String,
    val yesPrice: Long,
    val priceAvailable: Boolean,
    /** Whether this row was translated; null when unknown. */
    val translated: Boolean? = null,
)
