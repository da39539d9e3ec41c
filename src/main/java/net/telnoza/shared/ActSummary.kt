package net.telnoza.shared

/** Derived activity summary for today and the current month. */
data class ActSummary(
    val todayNet: Long,    // micro-units, today
    val todayWins: Int,
    val todayLosses: Int,
    val monthIn: Long,     // micro-units in, user-local month
    val monthOut: Long,    // micro-units out
    val alert: ActNotice?, // newest security alert
)
