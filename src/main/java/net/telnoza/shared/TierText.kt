package net.telnoza.shared

object TierText {
    enum class State { DONE, NOW, TODO }

    /** Basis points as a percent string with trailing zeros dropped, e.g. 1250 -> "12.5%". */
    fun pct(bp: Int): String {
        val neg = bp < 0
        val v = if (neg) -bp else bp
        val whole = v / 100
        val frac = v % 100
        // The fraction is padded to two digits before trimming, so 1205 gives "12.05%" rather than
        // "12.5%".
        val body = if (frac == 0) "$whole" else "$whole." + "$frac".padStart(2, '0').trimEnd('0')
        return (if (neg) "-" else "") + body + "%"
    }

    fun signUpOnly(l: TierLevel) = l.threshold <= 0

    fun currentLevel(t: Tier): TierLevel? = t.levels.firstOrNull { it.tier == t.tier }

    fun nextLevel(t: Tier): TierLevel? = t.nextTier?.let { n -> t.levels.firstOrNull { it.tier == n } }

    fun state(t: Tier, l: TierLevel): State = when {
        l.tier == t.tier -> State.NOW
        l.tier < t.tier -> State.DONE
        else -> State.TODO
    }

    /** Tier bonus paid on a position, or null when there is none. */
    fun pmBonus(p: PmPosition): Long? =
        p.tierBonus.takeIf { it > 0 }

    enum class Basis { VOLUME, NET_DEPOSIT, DEPOSIT }

    /** Which figure the tier ladder is measured on, from metric/depositBasis. */
    fun basis(t: Tier): Basis = when {
        // Metric is checked first, so a volume ladder ignores depositBasis.
        t.metric == "volume" -> Basis.VOLUME
        t.depositBasis == "net" -> Basis.NET_DEPOSIT
        else -> Basis.DEPOSIT
    }

    /** Share of the tier ladder filled, 0..1. Fills linearly from the current level toward
     *  the next; the top tier, or a ladder of fewer than two levels, shows full. */
    fun fill(t: Tier): Double {
        val n = t.levels.size
        if (n < 2 || t.maxTier) return 1.0
        var k = 0
        // k ends at the index of the last level whose tier is at or below the current one.
        t.levels.forEachIndexed { i, l -> if (l.tier <= t.tier) k = i }
        if (k >= n - 1) return 1.0
        val a = t.levels[k].threshold
        val b = t.levels[k + 1].threshold
        // Equal thresholds add no partial fill. For example, with 3 levels, k = 0 and current
        // halfway between the thresholds, the result is (0 + 0.5) / 2 = 0.25.
        val f = if (b > a) ((t.current - a).toDouble() / (b - a)).coerceIn(0.0, 1.0) else 0.0
        return (k + f) / (n - 1)
    }

    /** Caption for level [l]: done, not reached when the tier doesn't auto-upgrade, or the
     *  amount left. The server's `remaining` counts to the next tier, so it only captions that
     *  tier; other levels use the gap to their threshold. */
    fun note(t: Tier, l: TierLevel): Note = when {
        // Every level at or below the current tier counts as done, including skipped ones.
        l.tier <= t.tier -> Note.Done(l.reachedAt)
        !t.autoUpgrade -> Note.NotReached
        else -> Note.Left(
            if (t.nextTier != null && l.tier == t.nextTier && t.remaining != null) t.remaining
            else maxOf(0, l.threshold - t.current),
        )
    }

    sealed interface Note {
        data class Left(val amount: Long) : Note
        data class Done(val reachedAt: String?) : Note
        data object NotReached : Note
    }

    // Top-line cue for the tier's next step.
    enum class Next { MAX, NO_AUTO, NEXT }
    fun next(t: Tier): Next = when {
        t.maxTier -> Next.MAX
        !t.autoUpgrade -> Next.NO_AUTO
        else -> Next.NEXT
    }

    /** Current level if it carries a bonus, otherwise the first level that does. */
    fun exampleLevel(t: Tier): TierLevel? =
        currentLevel(t)?.takeIf { it.bonusBp > 0 } ?: t.levels.firstOrNull { it.bonusBp > 0 }

    /**
     * The result is 8500 plus the level bonus, e.g. 500 bp gives 9000.
     */
    fun exampleBp(l: TierLevel): Int = 10_000 * 85 / 100 + l.bonusBp
}
