package net.telnoza.shared

/**
 * One contract duration: its length in [seconds] and its payout in basis points. [rangeHalf] and
 * [barrierOffset] are the per-duration wall estimates, null when the wire never said.
 */
data class Duration(
    val seconds: Int,
    val payoutBp: Int,
    val rangeHalf: Long? = null,
    val barrierOffset: Long? = null,
)
