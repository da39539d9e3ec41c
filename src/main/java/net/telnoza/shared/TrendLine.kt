package net.telnoza.shared

/**
 * A user-drawn trend line on the price chart, through the points
 * ([t1], [p1]) and ([t2], [p2]).
 */
data class TrendLine(val t1: Long, val p1: Long, val t2: Long, val p2: Long) {
    /**
     * A line drawn right to left (t1=500, t2=200) still spans 200..500.
     */
    val startMs: Long get() = minOf(t1, t2)
    val endMs: Long get() = maxOf(t1, t2)
}
