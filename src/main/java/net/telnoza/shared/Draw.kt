/*
 * Computes linear positions for chart drawings, price along a line at a time and a fractional
 * candle index at a time, and converts trend lines to and from "t1,p1,t2,p2" segments joined by
 * ";". parse reads the format that write produces, dropping any segment that fails to parse.
 */
package net.telnoza.shared

/**
 * 趨勢線的計算與序列化。一條趨勢線以兩筆錨點定義（時間戳 + 價位），
 * 序列化為「t1,p1,t2,p2;...」字串。
 */
object Draw {
    /** 依時間戳線性取線上價位（外插：超出兩端時照斜率延伸）。 */
    fun priceAt(line: TrendLine, tMs: Long): Long? {
        if (line.t1 == line.t2) return null          // 垂直線無法依 t 算價
        // Anchors are reordered so t1 < t2, letting f fall below 0 or above 1 for extrapolation;
        // with t 0→100 and price 10→20, tMs 150 gives f 1.5 and price 25, and toLong truncates
        // toward zero.
        val lo = if (line.t1 < line.t2) line else TrendLine(line.t2, line.p2, line.t1, line.p1)
        val f = (tMs - lo.t1).toDouble() / (lo.t2 - lo.t1)
        return (lo.p1 + (lo.p2 - lo.p1).toDouble() * f).toLong()
    }

    /** 把任意 epoch 時刻對應到（插值的）K 線索引；超出兩端線性外推。 */
    fun indexAt(times: List<Long>, tMs: Long): Double? {
        // Expects times in ascending order; the edge cases extrapolate using the first or last
        // interval's span.
        if (times.size < 2) return null
        if (tMs <= times.first()) {
            val span = (times[1] - times[0]).toDouble(); if (span <= 0) return 0.0
            return (tMs - times[0]).toDouble() / span
        }
        if (tMs >= times.last()) {
            val n = times.size; val span = (times[n - 1] - times[n - 2]).toDouble()
            if (span <= 0) return (n - 1).toDouble()
            return (n - 1) + (tMs - times[n - 1]).toDouble() / span
        }
        var i = 0
        // Scans forward to the last bracket start not after tMs; with times [0,60,120] and tMs 90,
        // i is 1 and the result is 1.5.
        while (i + 1 < times.size && times[i + 1] <= tMs) i++
        val lo = times[i]; val hi = times[i + 1]
        if (hi == lo) return i.toDouble()
        return i + (tMs - lo).toDouble() / (hi - lo).toDouble()
    }

    fun write(lines: List<TrendLine>): String =
        lines.joinToString(";") { "${it.t1},${it.p1},${it.t2},${it.p2}" }

    /** 解析儲存字串；任何一段格式不符就**整條丟棄**。 */
    fun parse(raw: String): List<TrendLine> {
        if (raw.isBlank()) return emptyList()
        return raw.split(";").mapNotNull { seg ->
            val p = seg.split(",")
            if (p.size != 4) return@mapNotNull null
            // The labeled return inside map rejects the whole segment if any of its four fields is
            // not a Long; the trim allows spaces around each number.
            val n = p.map { it.trim().toLongOrNull() ?: return@mapNotNull null }
            TrendLine(n[0], n[1], n[2], n[3])
        }
    }
}
