package net.telnoza.shared

/** One bar of a candle chart: a candle plus its open time [tMs] and [n], the number of bars that formed it. */
data class Bar(val tMs: Long, val o: Long, val h: Long, val l: Long, val c: Long, val n: Int) {
    /**
     * Built anew on each read; drops the open time and bar count.
     */
    val candle get() = Candle(o, h, l, c)
}
