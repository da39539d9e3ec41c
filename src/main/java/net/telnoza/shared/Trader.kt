package net.telnoza.shared

/**
 * A leaderboard row. [return30Bp] and [winRateBp] are in basis points (3108 = 31.08%);
 * [managed] is the amount under copy.
 */
data class Trader(
    val traderId: Long,
    val nickname: String,
    val return30Bp: Int,
    val winRateBp: Int,
    val settled: Int,
    val followers: Int,
    val managed: Long,
    val shareBp: Int,
    val state: Int,
    val following: Boolean,
    val spark: List<Long> = emptyList(),
    val stats: PeriodStats? = null,
)
