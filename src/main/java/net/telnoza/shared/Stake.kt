package net.telnoza.shared

/**
 * The stake entry model: how a bankroll percentage, a typed amount, and the
 * stepper all resolve to micro-dollar amounts, and what such an amount reads
 * as back out in the field.
 */
public object Stake {
    /**
     * Stepper granularity in micro-dollars — five US$.
     */
    public const val STEP: Long = 5_000_000L

    /**
     * A percentage of the user's own bankroll as micro-dollars, truncated to
     * whole cents. Non-positive cash or percentage yields zero.
     *
     * Split into whole and remainder before multiplying (`cash = whole*100 +
     * rem`): the naive `cash * pct` overflows Long once a large enough
     * bankroll meets a high-enough percentage.
     */
    public fun pct(cash: Long, percent: Int): Long {
        // Zero or negative input yields zero.
        if (cash <= 0 || percent <= 0) return 0
        val whole = cash / 100
        val rem = cash % 100
        val raw = whole * percent + rem * percent / 100
        // 10,000 micro is one cent. For cash 12_345_678 at 25%: whole 123_456, rem 78, raw
        // 3_086_400 + 19 = 3_086_419, truncated to 3_080_000.
        return raw / 10_000 * 10_000
    }

    /**
     * Parse a typed amount to micro-dollars.
     * Accepts `50`, `50.00`, `.50`, `1,250`, `+50`. Keeps six decimals and
     * rounds half-up on the seventh. Null when it doesn't look like an amount
     * or the whole part exceeds 100,000,000 — the form shows the field as
     * not-a-number instead of silently zeroing whatever was typed.
     */
    public fun parse(s: String): Long? {
        var t = s.trim()
        if (t.isEmpty()) return null
        // Only one leading plus is stripped. A minus stays and fails the digit checks, so
        // negatives never parse.
        if (t.first() == '+') t = t.substring(1)
        if (t.isEmpty()) return null
        // Any second dot lands in fracPart and is rejected by its digit check.
        val dot = t.indexOf('.')
        val intPart = if (dot >= 0) t.substring(0, dot) else t
        val fracPart = if (dot >= 0) t.substring(dot + 1) else ""
        if (intPart.contains(',')) {
            val groups = intPart.split(',')
            if (groups.size < 2) return null
            // The first group holds 1–3 digits and every later one exactly 3, so "1,250" parses
            // and "12,50" doesn't.
            if (groups[0].isEmpty() || groups[0].length > 3) return null
            if (groups.any { g -> g.any { c -> c !in '0'..'9' } }) return null
            if (groups.drop(1).any { g -> g.length != 3 }) return null
        } else if (intPart.any { c -> c !in '0'..'9' }) {
            return null
        }
        if (fracPart.any { c -> c !in '0'..'9' }) return null
        // Rejects a bare ".".
        if (intPart.isEmpty() && fracPart.isEmpty()) return null
        if (intPart.none { c -> c in '0'..'9' } && fracPart.isEmpty()) return null
        val whole = if (intPart.isEmpty()) 0L else intPart.replace(",", "").toLongOrNull() ?: return null
        // The seventh digit only decides rounding; ".1234565" gives 123_456 + 1, and digits after
        // it are ignored.
        val f = fracPart.take(7).padEnd(7, '0')
        val micro6 = f.substring(0, 6).toLongOrNull() ?: return null
        val round = if ((f[6] - '0') >= 5) 1L else 0L
        val cents = micro6 + round
        // The cap applies to the parsed value, so leading zeros and commas don't count against it.
        if (whole > 100_000_000L) return null
        return whole * Money.MICRO + cents
    }

    /** The amount the field means to offer — unparsable or non-positive reads as zero. */
    public fun amount(s: String): Long {
        val v = parse(s)
        return if (v != null && v > 0) v else 0
    }

    /**
     * Edit text for a micro-dollar amount; non-positive reads as empty.
     * Whole dollars drop the decimal part; positive cents always trail two
     * digits. Rounds half-up to cents first, carrying into the dollars.
     */
    public fun text(micro: Long): String {
        if (micro <= 0L) return ""
        val whole = micro / Money.MICRO
        // Adding 5_000 before dividing by 10_000 rounds half-up. A remainder of 995_000 becomes
        // 100 cents, which the next lines carry as one more dollar.
        var cents = (micro % Money.MICRO + 5_000) / 10_000
        val w = if (cents >= 100) whole + 1 else whole
        cents -= if (cents >= 100) 100 else 0
        return if (cents == 0L) {
            w.toString()
        } else {
            // Cents here are 1–99; five cents pads to "05".
            val frac = cents.toString()
            "$w." + frac.padStart(2, '0')
        }
    }

    /**
     * What [amountMicro] nets at [payoutBp]: the payout less the stake.
     */
    public fun net(amountMicro: Long, payoutBp: Int): Long =
        Money.payout(amountMicro, payoutBp) - amountMicro

    /** [net], formatted with a leading `+` when it isn't negative. */
    public fun netText(amountMicro: Long, payoutBp: Int): String {
        val n = net(amountMicro, payoutBp)
        // A zero net also gets the "+".
        return if (n >= 0) "+${Money.usd(n)}" else Money.usd(n)
    }

    /**
     * One stepper tap from [micro] — a [STEP] up or down. Up ascends to the
     * next multiple of [STEP]; down from any position (including between
     * steps) descends to the multiple below. Nothing steps below [min].
     */
    public fun step(micro: Long, up: Boolean, min: Long): Long {
        val v = if (micro < 0) 0L else micro
        // Up from 12 or 15 dollars lands on 15 or 20; down from either lands on 10. Down from 0
        // gives -STEP before the floor applies.
        val next = if (up) (v / STEP + 1) * STEP else ((v + STEP - 1) / STEP - 1) * STEP
        // The floor applies in both directions and may be a value off the STEP grid.
        return if (next < min) min else next
    }

    /** What won't let the Take fire, named for the affordance's warning caption. */
    public enum class Block { TooSmall, NotEnough }

    /**
     * Why [amount] can't be taken yet: below the floor, or above a known
     * balance. An unknown balance (null) doesn't block.
     */
    public fun block(amount: Long, min: Long, balance: Long?): Block? =
        when {
            // TooSmall is checked first, so an amount failing both reports TooSmall.
            amount < min -> Block.TooSmall
            balance != null && balance < amount -> Block.NotEnough
            else -> null
        }
}
