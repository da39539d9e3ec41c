package net.telnoza.shared

/**
 * A trader-profile snapshot: everything the profile screen renders.
 *
 * Percentages are basis points (÷ 100). [myFollow] is the viewer's own
 * follow of this trader, if any; [publicPositionsWhy] says why the
 * trader's positions are or are not shown.
 */
data class TraderProfile(
    val traderId: Long,
    val nickname: String,
    val return30Bp: Int,
    val winRateBp: Int,
    val maxDrawdownBp: Int,
    val followers: Int,
    val settled: Int,
    val state: Int,
    val thinSample: Boolean,
    val publicPositionsWhy: String,
    // The viewer's follow facts for this trader.
    val following: Boolean,
    val myFollow: Follow?,
    // Card and profile header extensions; every field has a default.
    val spark: List<Long> = emptyList(),
    val bio: String = "",
    val tags: List<TraderTag> = emptyList(),
    val favorites: Int = 0,
    val favorited: Boolean = false,
    val minCopy: Long = 0,
    // Copy-stats block.
    val followersTotal: Int = 0,
    val maxFollowers: Int = 0,
    val simFollowers: Int = 0,
    val tradingDays: Int = 0,
    val managed: Long = 0,
    val shareBp: Int = 0,
    // Null when absent; distinct from a real 0.
    val marginBalance: Long? = null,
    // Per-period stats, keyed by period.
    val stats: Map<Int, PeriodStats> = emptyMap(),
    val statsNote: String = "",
    // The viewer's simulated follow of this trader; null if none.
    val mySim: SimFollow? = null
)
