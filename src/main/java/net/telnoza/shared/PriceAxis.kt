package net.telnoza.shared

/**
 * Price-axis tick spacing — pure math. `ticks(lo, hi, target)` returns a "nice"
 * 1/2/5/10×10ⁿ-spaced tick set spanning `[lo, hi]`, capped at `target * 3` ticks (empty
 * unless `hi > lo && target ≥ 1`).
 */
object PriceAxis {
    fun ticks(lo: Long, hi: Long, target: Int = 6): List<Long> {
        if (hi <= lo || target < 1) return emptyList()
        val raw = (hi - lo).toDouble() / target
        val mag = Math.pow(10.0, Math.floor(Math.log10(raw)))
        val norm = raw / mag
        // E.g. 0..1000 with target 6: raw ≈166.7, mag 100, norm ≈1.67, so step 200 and ticks
        // 0,200…1000.
        val step = (if (norm < 1.5) 1.0 else if (norm < 3.0) 2.0 else if (norm < 7.0) 5.0 else 10.0) * mag
        val out = mutableListOf<Long>()
        var v = Math.ceil(lo / step) * step
        // The epsilon keeps hi itself despite float drift, and the size cap bounds the loop.
        while (v <= hi + step * 1e-9 && out.size < target * 3) { out.add(v.toLong()); v += step }
        return out
    }
}
