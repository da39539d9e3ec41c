package net.telnoza.shared

/**
 * Every field from play onward has a default, so callers may omit them; settlePrice and both
 * barriers may be null.
 */
data class Position(
    val orderId: Long, val symbol: String, val expireAt: String,
    val durationSeconds: Int, val side: Int, val amount: Long,
    val entryPrice: Long, val payoutBp: Int, val status: Int,
    val settlePrice: Long?, val settledAt: String, val play: Int = 0,
    val barrierLo: Long? = null, val barrierHi: Long? = null,
    val createdAt: String = "",
    // Operator flags. Default to false / 0 / null when not supplied.
    val entryManual: Boolean = false, val settleManual: Boolean = false,
    val settleReason: Int = 0,
    // Intended step in minutes; null when unset.
    val stepMinutes: Int? = null)
