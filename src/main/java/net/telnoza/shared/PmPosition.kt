package net.telnoza.shared

/** A position held in a market outcome. */
data class PmPosition(
    val id: Long,
    val marketId: Long,
    val outcome: Int,
    val shares: Long,
    val cost: Long,
    val fee: Long,
    val priceBp: Int,
    val status: Int,
    val payout: Long,
    val createdAt: String,
    val settledAt: String,
    val exitPriceBp: Int,
    val exitFee: Long,
    val title: String,
    val outcomeName: String,
    val duplicate: Boolean,
    val tierBonusBp: Int = 0,
    val tierBonus: Long = 0,
)
