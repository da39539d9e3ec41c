package net.telnoza.shared

/**
 * The meaning of state depends on deposit; see stateKey.
 */
data class ActFunds( override val at: String, val deposit: Boolean,
                     val amountMicro: Long, val state: Int, val chain: String = "") : ActEvent {
    override val cat get() = ActCat.MONEY
    /** Deposits are credited (state 1) or still confirming; withdrawals map their raw state code. */
    val stateKey get() = if (deposit) if (state == 1) FundsState.CREDITED else FundsState.CONFIRMING
    else when (state) { 0 -> FundsState.IN_REVIEW; 1 -> FundsState.SECOND_REVIEW
        // Any withdrawal code outside 0..3 maps to BLOCKED.
        2 -> FundsState.SENT; 3 -> FundsState.REJECTED; else -> FundsState.BLOCKED }
}
