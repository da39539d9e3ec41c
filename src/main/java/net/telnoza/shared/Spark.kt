package net.telnoza.shared

/**
 * Shapes a price history into a normalized sparkline and the short text around
 * it. Pure and framework-free (no platform clock or graphics), so every
 * renderer draws the same polyline from [Line.points].
 */
public object Spark {
    /** One plotted vertex: [x] in 0..1 left→right, [y] in 0..1 where 1 is the
     *  top of the range and 0 the bottom — the renderer flips y for its canvas. */
    public data class P(val x: Double, val y: Double)

    /** A drawable line. [points] is empty when there are fewer than two ticks;
     *  a perfectly flat series is drawn along the vertical middle and marked
     *  by [flat]. [lowMicro]/[highMicro] are the micro-dollar extremes of the
     *  *full* series, kept so the label can report the true range even after
     *  the curve itself is downsampled for rendering. */
    public data class Line(
        val points: List<P>,
        val lowMicro: Long,
        val highMicro: Long,
        val flat: Boolean,
    ) {
        /**
         * A one-point line still counts as empty; that happens when a flat series collapses to a
         * single vertex.
         */
        public val isEmpty: Boolean get() = points.size < 2
    }

    /**
     * Build the drawable line for [prices] (oldest → newest, micro-dollars),
     * thinned to at most [maxPoints] vertices so a long history stays cheap to
     * draw. Min/max and the flat check are taken from the full, un-thinned
     * series.
     */
    public fun line(prices: List<Long>, maxPoints: Int = 120): Line {
        if (prices.size < 2) {
            // Under two ticks there is no shape to draw, so the bounds are zero rather than taken
            // from a lone price.
            return Line(emptyList(), 0L, 0L, flat = false)
        }
        val lo = prices.min()
        val hi = prices.max()
        val flat = lo == hi
        // This can yield a single value: a flat series thinned into one bucket emits one point.
        // That is why x is pinned to 0 when n is 1, avoiding 0/0.
        val kept = downsample(prices, maxPoints)
        val n = kept.size
        // Zero when flat; the y mapping below never divides by it because flat takes the 0.5
        // branch.
        val span = (hi - lo).toDouble()
        val pts = kept.mapIndexed { i, v ->
            P(
                x = if (n == 1) 0.0 else i.toDouble() / (n - 1).toDouble(),
                // A flat series has no real shape; pin it to the vertical
                // middle rather than inventing swing from float noise.
                y = if (flat) 0.5 else (v - lo).toDouble() / span,
            )
        }
        return Line(pts, lo, hi, flat)
    }

    /**
     * Thin [prices] to at most [maxPoints] without flattening the series's
     * real shape. Taking every Nth sample would let a spike or sharp dip that
     * is only one sample wide vanish.
     *
     * So each consecutive chunk is collapsed to its true minimum and maximum
     * in their original order (one point when they coincide). Drawn as a line
     * through time that is a min/max envelope: a real move never disappears
     * from the thinned curve.
     */
    public fun downsample(prices: List<Long>, maxPoints: Int): List<Long> {
        // A maxPoints under 2 disables thinning and hands back the input list itself.
        if (maxPoints < 2 || prices.size <= maxPoints) return prices
        // Each bucket emits at most two values, so the output stays within maxPoints. An odd
        // maxPoints leaves one slot unused; the default 120 gives 60 buckets.
        val buckets = maxPoints / 2
        val out = ArrayList<Long>(buckets * 2)
        for (b in 0 until buckets) {
            // Long math keeps size*b from overflowing Int. For example, 250 prices in 60 buckets
            // give bounds 0, 4, 8, 12…, so each chunk holds 4 or 5 samples.
            val from = (prices.size.toLong() * b / buckets).toInt()
            val to = (prices.size.toLong() * (b + 1) / buckets).toInt()
            if (from >= to) continue
            var minI = from
            var maxI = from
            for (i in from until to) {
                // Strict comparisons keep the earliest index when values tie.
                if (prices[i] < prices[minI]) minI = i
                if (prices[i] > prices[maxI]) maxI = i
            }
            if (minI == maxI) {
                out.add(prices[minI])
            } else if (minI < maxI) {
                out.add(prices[minI])
                out.add(prices[maxI])
            } else {
                out.add(prices[maxI])
                out.add(prices[minI])
            }
        }
        return out
    }

    /** The coarse time unit a span is shown in. The grouping is what keeps the
     *  label short: a two-hour span reads "2h", not "120m". */
    public enum class SpanUnit { Minutes, Hours, Days }

    /**
     * How much wall time this series covers, as a count plus the unit worth
     * voicing it in — "3h", "5d". Falls back to minutes under two hours so a
     * young card doesn't read "0h", and never reports fewer than one minute.
     * Floored.
     */
    public fun span(ms: Long): Pair<Int, SpanUnit> {
        val min = (ms / 60_000L).toInt()
        return when {
            min < 120 -> min.coerceAtLeast(1) to SpanUnit.Minutes
            // Hours only cover 2 through 47, so the day unit starts at "2d" and never reads "1d".
            min / 60 < 48 -> min / 60 to SpanUnit.Hours
            else -> min / 60 / 24 to SpanUnit.Days
        }
    }

    /**
     * Which way the series moved overall: comparing the opening tick to the
     * last. -1 down, 0 flat/insufficient, 1 up.
     */
    public fun direction(prices: List<Long>): Int {
        if (prices.size < 2) return 0
        val a = prices.first()
        val b = prices.last()
        // Only the endpoints count; a series that spiked and came back reads as flat.
        return when {
            b > a -> 1
            b < a -> -1
            else -> 0
        }
    }

    /**
     * Where [price] sits normalized 0..1 against [lo, hi]. Flat or degenerate
     * bounds read as the vertical middle rather than dividing by zero.
     */
    public fun level(price: Long, lo: Long, hi: Long): Double =
        if (hi <= lo) 0.5 else ((price - lo).toDouble() / (hi - lo).toDouble()).coerceIn(0.0, 1.0)
}
