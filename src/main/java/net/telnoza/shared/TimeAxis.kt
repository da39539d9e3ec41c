/*
 * Turns bar timestamps into time-axis tick labels and point stamps, shifting every instant by
 * offsetSec before formatting. labels picks one step from STEPS_SEC, emits a label wherever a
 * timestamp enters a new step bucket, and labels each tick with hhmmss, hhmm or md depending on
 * how coarse the step is. The formatters share one rule: milliseconds become whole seconds plus
 * the offset.
 */
package net.telnoza.shared

object TimeAxis {
    const val LIVE_BAR_MS = 5000L

    fun barMs(interval: Interval): Long =
        if (interval === Interval.Live) LIVE_BAR_MS else interval.seconds * 1000

    private val STEPS_SEC = longArrayOf(
        5, 10, 15, 30, 60, 120, 300, 600, 900, 1800,
        3600, 2 * 3600, 4 * 3600, 6 * 3600, 12 * 3600,
        86400, 7 * 86400, 30 * 86400, 90 * 86400, 180 * 86400, 365 * 86400,
    )

    fun labels(timesMs: List<Long>, interval: Interval, offsetSec: Int, maxLabels: Int = 5): List<Pair<Int, String>> {
        if (timesMs.size < 2 || maxLabels < 1) return emptyList()
        val span = timesMs.last() - timesMs.first()
        if (span <= 0) return emptyList()
        val bar = barMs(interval)
        // Takes the first step no finer than one bar that gives at most maxLabels ticks; for
        // 60-second bars over a one-hour span, 600 gives 7 and 900 gives 5, so 900 wins. If none
        // fits, the yearly step is used.
        val stepSec = STEPS_SEC.firstOrNull { it * 1000 >= bar && span / (it * 1000) + 1 <= maxLabels }
            ?: STEPS_SEC.last()
        val out = ArrayList<Pair<Int, String>>()
        // Index 0 only seeds the bucket and is never labelled itself.
        var prev = bucket(timesMs[0], offsetSec, stepSec)
        for (i in 1 until timesMs.size) {
            val b = bucket(timesMs[i], offsetSec, stepSec)
            if (b == prev) continue
            out += i to label(timesMs[i], offsetSec, stepSec)
            prev = b
        }
        return out
    }

    /**
     * floorDiv keeps instants before the epoch in the correct lower bucket.
     */
    private fun bucket(ms: Long, offsetSec: Int, stepSec: Long): Long =
        Math.floorDiv(ms / 1000 + offsetSec, stepSec)

    private fun label(ms: Long, offsetSec: Int, stepSec: Long): String = when {
        stepSec >= 86400 -> md(ms, offsetSec)
        stepSec < 60 -> hhmmss(ms, offsetSec)
        else -> hhmm(ms, offsetSec)
    }

    fun stamp(ms: Long, interval: Interval, offsetSec: Int): String = when (interval) {
        Interval.Live -> hhmmss(ms, offsetSec)
        Interval.D1, Interval.D3, Interval.W1, Interval.MN1 -> md(ms, offsetSec)
        else -> "${md(ms, offsetSec)} ${hhmm(ms, offsetSec)}"
    }

    fun hhmm(ms: Long, offsetSec: Int): String {
        // floorMod keeps the time of day within 0..86399 even when the shifted seconds are
        // negative.
        val s = Math.floorMod(ms / 1000 + offsetSec, 86400L)
        return "${two(s / 3600)}:${two((s % 3600) / 60)}"
    }

    fun hhmmss(ms: Long, offsetSec: Int): String {
        val s = Math.floorMod(ms / 1000 + offsetSec, 86400L)
        return "${hhmm(ms, offsetSec)}:${two(s % 60)}"
    }

    fun md(ms: Long, offsetSec: Int): String {
        val days = Math.floorDiv(ms / 1000 + offsetSec, 86400L)
        val (_, month, day) = civil(days)
        return "$month/$day"
    }

    private fun two(v: Long): String = if (v < 10) "0$v" else "$v"

    /**
     * Maps days since 1970-01-01 to (year, month, day) using March-based years, so the leap day
     * falls last; day 0 gives doy 306, month index 10, then month 1 and year 1969+1=1970.
     */
    internal fun civil(days: Long): Triple<Long, Long, Long> {
        val z = days + 719468
        val era = Math.floorDiv(z, 146097L)
        val doe = z - era * 146097
        val yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365
        val y = yoe + era * 400
        val doy = doe - (365 * yoe + yoe / 4 - yoe / 100)
        val mp = (5 * doy + 2) / 153
        val d = doy - (153 * mp + 2) / 5 + 1
        val m = if (mp < 10) mp + 3 else mp - 9
        return Triple(if (m <= 2) y + 1 else y, m, d)
    }
}
