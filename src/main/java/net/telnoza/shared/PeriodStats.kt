package net.telnoza.shared

/** Performance over one [Period]. */
data class PeriodStats(
    val returnBp: Int,
    val pnl: Long,
    val followerPnl: Long,
    val staked: Long,
    val sharpe: Double?,
    val sharpeDays: Int,
    val maxDrawdownBp: Int,
    val winRateBp: Int,
    val wins: Int,
    val total: Int,
    val assets: List<AssetShare>,
)
