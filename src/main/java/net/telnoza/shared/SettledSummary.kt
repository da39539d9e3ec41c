package net.telnoza.shared

/**
 * The small win-record summary rendered above the history list: the count, the scored count,
 * the hit rate and the net result. [hasUnscored] is true whenever `scored < count`.
 */
data class SettledSummary(
    val count: Int,
    val scored: Int,
    val hitRateBp: Int?,
    val netMicro: Long?,
) {
    /**
     * Computed on each read, not stored, so equals and copy ignore it.
     */
    val hasUnscored get() = scored < count
}
