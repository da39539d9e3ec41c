package net.telnoza.shared

/**
 * The defaults describe an unblocked result with no block code.
 */
data class WithdrawResult(
    val duplicate: Boolean = false,
    val state: Int = 0,
    val blockCode: String = "",
    val reason: String = "",
) {
    /** True when the send was blocked (state 4); [blockCode] says why. */
    val blocked: Boolean get() = state == 4
}
