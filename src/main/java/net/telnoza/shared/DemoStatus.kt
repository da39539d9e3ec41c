/*
 * Immutable snapshot of a demo account's state, with defaults for every field except opened.
 */
package net.telnoza.shared

data class DemoStatus(
    val opened: Boolean,
    val available: Boolean = true,
    val balance: Long = 0,
    val fixedAtStake: Long = 0,
    val pmCost: Long = 0,
    val initialUsd: Long = 10_000,
    val openedAt: String = "",
    val resetAt: String = "",
    val resetCount: Int = 0,
) {
    /**
     * Recomputed on each access by summing the three amounts; it is not stored.
     */
    val total: Long get() = balance + fixedAtStake + pmCost
}
