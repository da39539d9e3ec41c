package net.telnoza.shared

/**
 * What pay-ins currently accept: whether they are open, which coins, the amount bounds and
 * who pays the fee.
 */
data class PayinOptions(
    val open: Boolean,
    val coins: List<PayinCoin>,
    val minAmount: Long,
    val maxAmount: Long,   // 0 = no ceiling
    val feeByUser: Boolean,
    val why: String = "",
)
