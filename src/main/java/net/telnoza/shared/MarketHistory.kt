package net.telnoza.shared

/**
 * Price history helpers for a [Market]: a range choice ([RANGES]),
 * [hasHistory], and series-to-chart data ([line]/[ticks]) built on [Spark]
 * with integer basis-point values.
 */
object MarketHistory {

    /**
     * Order matters: range falls back to the first entry.
     */
    val RANGES = listOf("1d", "1w", "all")

    /** Normalizes [s] to a known range, falling back to the first one. */
    fun range(s: String): String =
        if (s.lowercase() in RANGES) s.lowercase() else RANGES[0]

    /** A market with no positive external id has no history to fetch. */
    fun hasHistory(extMarketId: Long): Boolean = extMarketId > 0

    /**
     * Plot the series' YES probabilities as integer basis points, so the line
     * is built purely in integers.
     */
    fun line(points: List<HistPoint>, maxPoints: Int = 120): Spark.Line =
        Spark.line(points.map { it.yesBp.toLong() }, maxPoints)

    /**
     * The three probability ticks — Low, Mid, High. Mid is the integer
     * midpoint of Low and High, and a flat line or a label collision reduces
     * the ticks to Mid alone. A non-empty Line always yields at least one.
     */
    fun ticks(line: Spark.Line, label: (Int) -> String): List<Int> {
        if (line.isEmpty) return emptyList()
        val lo = line.lowMicro.toInt()
        val hi = line.highMicro.toInt()
        // Half the span is added to lo so that lo + hi never has to be summed, which avoids
        // overflow. For example, lo 2500 and hi 7500 give 5000, and lo 0 and hi 3 round down to 1.
        val mid = lo + (hi - lo) / 2
        if (line.flat) return listOf(mid)
        val three = listOf(lo, mid, hi)
        // If any two ticks format to the same label, the axis would repeat text, so only Mid is
        // kept.
        if (three.map(label).toSet().size < three.size) return listOf(mid)
        return three
    }
}
