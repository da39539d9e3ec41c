package net.telnoza.shared

/** Orders tier levels by ascending [TierLevel.tier]. */
class TierLevelOrder : Comparator<TierLevel> {
    /**
     * compareValues is used rather than subtraction, which could overflow on extreme tier values.
     */
    override fun compare(a: TierLevel, b: TierLevel): Int = compareValues(a.tier, b.tier)
}
