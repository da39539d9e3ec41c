package net.telnoza.shared

/** Orders tier levels by ascending [TierLevel.tier]. */
class TierLevelOrder<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as TierLevel).tier, (b as TierLevel).tier)
}
