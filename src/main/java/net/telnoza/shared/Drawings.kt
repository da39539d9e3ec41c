package net.telnoza.shared

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

object Drawings {
    /** Swatches (ARGB). */
    val PALETTE = listOf(
        0xFF2563EBL, 0xFFF59E0BL, 0xFF17B26AL, 0xFFE5484DL,
        0xFF8B5CF6L, 0xFF0F172AL, 0xFF94A3B8L,
    )

    /** Fib retracement levels and their colours. */
    val FIB_LEVELS = listOf(0.0, 0.236, 0.382, 0.5, 0.618, 0.786, 1.0)
    val FIB_COLORS = listOf(
        0xFF94A3B8L, 0xFFE5484DL, 0xFFF59E0BL, 0xFF17B26AL,
        0xFF0EA5E9L, 0xFF2563EBL, 0xFF94A3B8L,
    )

    /** Hit slop, px. */
    const val TOL = 8.0

    /** The wick-magnet's grab radius, px. */
    const val MAGNET_PX = 21.0

    /** Longest text kept when parsing. */
    const val MAX_TEXT = 80

    /** Undo stack depth for the drawing edit history. */
    const val UNDO_DEPTH = 60

    fun fresh(kind: DrawKind, pts: List<Anchor>, id: String): Drawing = Drawing(
        id = id,
        kind = kind,
        pts = pts,
        color = if (kind == DrawKind.Fib) 0xFFF59E0BL else 0xFF2563EBL,
        width = if (kind == DrawKind.Rect || kind == DrawKind.Channel) 1 else 2,
        dash = 0,
    )

    /** 1→2→3→4→1. */
    fun nextWidth(w: Int): Int = w.coerceIn(1, 4) % 4 + 1

    /**
     * Cycles 0→1→2→0.
     */
    fun nextDash(d: Int): Int = (d.coerceIn(0, 2) + 1) % 3

    // ── placement state machine ───────────────────────────────────────
    /** One tap/click of a [tool]. [pending] is the in-progress drawing (null
     *  when idle). Returns the new pending drawing and a finished drawing
     *  when the last anchor was placed. One-anchor kinds finish on the first
     *  tap; multi-anchor kinds first store a rubber-band duplicate. */
    fun place(tool: DrawKind, pending: Drawing?, at: Anchor, id: String):
        PlaceStep = if (pending == null) {
        val d = fresh(tool, listOf(at), id)
        // Multi-anchor kinds start with the tapped point twice. The second copy is the rubber-band
        // anchor that rubber() keeps replacing until the next tap.
        if (tool.points == 1) PlaceStep(null, d) else PlaceStep(d.copy(pts = listOf(at, at)), null)
    } else {
        // Swap the rubber-band anchor for the tapped point. If the kind still needs more anchors,
        // append a fresh rubber-band copy. For a three-anchor Channel: tap 1 gives [a,a], tap 2
        // gives [a,b,b], and tap 3 finishes with [a,b,c].
        val pts = pending.pts.dropLast(1) + at
        if (pts.size < pending.kind.points) PlaceStep(pending.copy(pts = pts + at), null)
        else PlaceStep(null, pending.copy(pts = pts))
    }

    /** Rubber-band: follow the pointer with the last anchor while placing. */
    fun rubber(pending: Drawing, at: Anchor): Drawing =
        pending.copy(pts = pending.pts.dropLast(1) + at)

    // ── data-x coordinates ────────────────────────────────────────────
    // Candle positions are not linear in time, so x is converted through the
    // bar times. Pure functions of the bar times, so placement, dragging,
    // hit-testing and rendering speak one coordinate.

    /** Data-x for [t]: the bar index, interpolated between bars and extended
     *  linearly by [stepMs] before the first bar and past the last one. Null
     *  when [times] is empty or [stepMs] is not positive. */
    fun indexAt(times: List<Long>, t: Long, stepMs: Long): Double? {
        if (times.isEmpty() || stepMs <= 0) return null
        val n = times.size
        if (t >= times[n - 1])
            return (n - 1) + (t - times[n - 1]).toDouble() / stepMs
        if (t <= times[0]) return (t - times[0]).toDouble() / stepMs
        // greatest index with times[i] <= t
        var lo = 0
        var hi = n - 1
        // Invariant: times[lo] <= t < times[hi]. For times [0, 60000, 120000] and t = 90000, the
        // loop ends with lo=1, hi=2, and the result is 1.5.
        while (hi - lo > 1) {
            // The unsigned shift keeps the midpoint non-negative even if lo + hi overflows.
            val mid = (lo + hi) ushr 1
            if (times[mid] <= t) lo = mid else hi = mid
        }
        val span = times[hi] - times[lo]
        // Bars with equal times have no span to interpolate over, so t maps to the lower index.
        return lo + if (span == 0L) 0.0 else (t - times[lo]).toDouble() / span
    }

    /** Time for a data-x [l] — the inverse of [indexAt]. */
    fun timeAt(times: List<Long>, l: Double, stepMs: Long): Long? =
        if (times.isEmpty() || stepMs <= 0) null else when {
            l >= times.lastIndex ->
                roundL(times[times.lastIndex].toDouble() + (l - times.lastIndex) * stepMs)
            l <= 0 -> roundL(times[0].toDouble() + l * stepMs)
            else -> {
                // Here 0 < l < lastIndex, so i + 1 is always a valid index.
                val i = floor(l).toInt()
                val f = l - i
                roundL(times[i].toDouble() + f * (times[i + 1] - times[i]))
            }
        }

    // ── dragging ──────────────────────────────────────────────────────
    /** Drag [orig] by [dl] index columns and [dp] cents, whole body. Returns
     *  [orig] unchanged if an anchor cannot be projected. */
    fun moved(orig: List<Anchor>, dl: Double, dp: Long, times: List<Long>, stepMs: Long):
        List<Anchor> {
        return orig.map { o ->
            val l = indexAt(times, o.t, stepMs) ?: return orig
            Anchor(timeAt(times, l + dl, stepMs) ?: o.t, o.p + dp)
        }
    }

    // ── wick magnet ───────────────────────────────────────────────────
    /** Snap to the nearest OHLC price of the bar under the cursor.
     *  Returns the snapped price, or null when no wick is in magnet range. */
    fun snap(c: Candle?, yOf: (Long) -> Double, y: Double): Long? {
        if (c == null) return null
        var best: Long? = null
        // Starting at the magnet radius means only prices strictly closer than MAGNET_PX snap. On
        // a tie, the earlier value in o, h, l, c order wins.
        var bd = MAGNET_PX
        for (v in listOf(c.o, c.h, c.l, c.c)) {
            val d = abs(yOf(v) - y)
            if (d < bd) {
                bd = d
                best = v
            }
        }
        return best
    }

    // ── fib ───────────────────────────────────────────────────────────
    /** Price at [level] between anchor 1 (level 0) and anchor 0 (level 1). */
    fun fibPrice(d: Drawing, level: Double): Double =
        d.pts[1].p + (d.pts[0].p - d.pts[1].p) * level

    // ── hit testing ───────────────────────────────────────────────────
    /** Extend a→b by (w + h) * 4 px backward and/or forward. */
    fun extend(a: Px, b: Px, w: Double, h: Double, back: Boolean, fwd: Boolean):
        Pair<Px, Px> {
        val dx = b.x - a.x
        val dy = b.y - a.y
        // A zero-length segment has no direction and would divide by zero.
        if (dx == 0.0 && dy == 0.0) return a to b
        // Scale by the segment length so the added length is (w + h) * 4 px however short a→b is.
        // On an 800×600 view that is 5600 px, which is past any visible edge.
        val big = (w + h) * 4 / hypot(dx, dy)
        return (if (back) Px(a.x - dx * big, a.y - dy * big) else a) to
            (if (fwd) Px(b.x + dx * big, b.y + dy * big) else b)
    }

    /** Line value at x (extended). */
    fun lineY(a: Px, b: Px, x: Double): Double =
        if (b.x == a.x) a.y else a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x)

    /** Channel parallel offset in px (0 until the third anchor is placed). */
    fun channelOffset(p: List<Px>): Double = p[2].y - lineY(p[0], p[1], p[2].x)

    /** Distance from (x, y) to segment a–b. */
    fun segDist(x: Double, y: Double, a: Px, b: Px): Double {
        val dx = b.x - a.x
        val dy = b.y - a.y
        val l2 = dx * dx + dy * dy
        // A zero-length segment is a point, so this measures distance to a.
        val t = if (l2 == 0.0) 0.0
        else (((x - a.x) * dx + (y - a.y) * dy) / l2).coerceIn(0.0, 1.0)
        return hypot(x - (a.x + t * dx), y - (a.y + t * dy))
    }

    /** Shortest distance from (x, y) to drawing [d] projected as [p], or
     *  [Double.POSITIVE_INFINITY] when out of reach. [priceY] maps a price to y
     *  for Fib levels. */
    fun distance(d: Drawing, p: List<Px>, x: Double, y: Double, w: Double, h: Double,
                 priceY: (Double) -> Double?): Double {
        return when (d.kind) {
            DrawKind.Trend -> segDist(x, y, p[0], p[1])
            DrawKind.Ray -> extend(p[0], p[1], w, h, false, true).let { segDist(x, y, it.first, it.second) }
            DrawKind.Ext -> extend(p[0], p[1], w, h, true, true).let { segDist(x, y, it.first, it.second) }
            DrawKind.HLine -> abs(y - p[0].y)
            // A horizontal ray reaches rightward only, with TOL of slop before its start.
            DrawKind.HRay -> if (x >= p[0].x - TOL) abs(y - p[0].y) else Double.POSITIVE_INFINITY
            DrawKind.VLine -> abs(x - p[0].x)
            DrawKind.Rect, DrawKind.Measure -> {
                val x0 = min(p[0].x, p[1].x)
                val x1 = max(p[0].x, p[1].x)
                val y0 = min(p[0].y, p[1].y)
                val y1 = max(p[0].y, p[1].y)
                if (x >= x0 - TOL && x <= x1 + TOL && y >= y0 - TOL && y <= y1 + TOL) 0.0
                else Double.POSITIVE_INFINITY
            }
            DrawKind.Channel -> {
                var dd = segDist(x, y, p[0], p[1])
                // Before the third anchor exists, only the base line is hit-tested.
                if (p.size > 2) {
                    val off = channelOffset(p)
                    dd = min(dd, segDist(x, y, Px(p[0].x, p[0].y + off), Px(p[1].x, p[1].y + off)))
                }
                dd
            }
            DrawKind.Fib -> {
                val x0 = min(p[0].x, p[1].x) - TOL
                val x1 = max(p[0].x, p[1].x) + TOL
                // Fib levels are hittable only across the anchors' x span. Levels whose price
                // cannot be mapped to y are skipped.
                if (x < x0 || x > x1) Double.POSITIVE_INFINITY
                else FIB_LEVELS.mapNotNull { lv -> priceY(fibPrice(d, lv))?.let { abs(y - it) } }
                    .minOrNull() ?: Double.POSITIVE_INFINITY
            }
            DrawKind.Text -> {
                // fixed label box around the anchor
                if (x >= p[0].x - 6 && x <= p[0].x + 160 && y >= p[0].y - 22 && y <= p[0].y + 2) 0.0
                else Double.POSITIVE_INFINITY
            }
        }
    }

    /** Topmost drawing under the cursor. The SELECTED drawing's handles win
     *  first (they overlay every overlapping line), then newest-to-oldest. */
    fun hit(items: List<Drawing>, selected: String?, x: Double, y: Double, w: Double, h: Double,
            project: (Drawing) -> List<Px>?, priceY: (Double) -> Double?): DrawHit? {
        // Handles return their anchor index. A body hit below returns -1.
        items.firstOrNull { it.id == selected }?.let { d ->
            project(d)?.forEachIndexed { i, q ->
                if (hypot(q.x - x, q.y - y) <= TOL) return DrawHit(d.id, i)
            }
        }
        // Newest items are drawn last, so they sit on top and are tested first.
        for (d in items.asReversed()) {
            val p = project(d) ?: continue
            // With fewer projected anchors than the kind needs, the shape cannot be measured. A
            // pending Channel holds only two anchors after its first tap.
            if (p.size < d.kind.points) continue // unfinished
            if (distance(d, p, x, y, w, h, priceY) <= TOL) return DrawHit(d.id, -1)
        }
        return null
    }

    // ── measure ───────────────────────────────────────────────────────
    /** The ruler's four numbers, live from the two anchors. */
    fun measure(d: Drawing, times: List<Long>, stepMs: Long): Measured {
        val a = d.pts[0]
        val b = d.pts[1]
        val dp = b.p - a.p
        // A zero base price has no percentage change, so 0 is reported.
        val pct = if (a.p == 0L) 0.0 else dp.toDouble() / a.p * 100
        val la = indexAt(times, a.t, stepMs)
        val lb = indexAt(times, b.t, stepMs)
        // Bars are rounded from the data-x difference and are 0 when either end cannot be
        // projected.
        val bars = if (la != null && lb != null) roundL(lb - la).toInt() else 0
        // The time span is in whole seconds, with the remainder truncated.
        return Measured(dp, pct, abs(bars), abs(b.t - a.t) / 1000)
    }

    /** "1d", "5h 5m", "12m". */
    fun span(sec: Long): String = when {
        // Days are rounded, so 129600 s (1.5 d) shows as "2d".
        sec >= 86400 -> "${roundL(sec / 86400.0)}d"
        // Round to whole minutes before splitting into hours. For example, 18300 s becomes 305
        // min, shown as "5h 5m".
        sec >= 3600 -> roundL(sec / 60.0).let { "${it / 60}h ${it % 60}m" }
        else -> "${roundL(sec / 60.0)}m"
    }

    /** "+1.24" / "-0.50". */
    fun pct2(v: Double): String {
        val r = roundL(abs(v) * 100)
        val s = "${r / 100}.${(r % 100).toString().padStart(2, '0')}"
        // A value that rounds to zero prints "+0.00" rather than "-0.00". For example, 1.236
        // prints "+1.24".
        return (if (v < 0 && r != 0L) "-" else "+") + s
    }

    // ── persistence ───────────────────────────────────────────────────
    /** kind | color-hex | width | dash | "t:p,t:p" | text-hex, rows joined by
     *  \n. Text is hex-encoded so it can never contain a delimiter. */
    fun write(items: List<Drawing>): String = items.joinToString("\n") { d ->
        listOf(
            d.kind.key,
            d.color.toString(16),
            d.width.toString(),
            d.dash.toString(),
            d.pts.joinToString(",") { "${it.t}:${it.p}" },
            d.text.encodeToHex(),
        ).joinToString("|")
    }

    fun parse(raw: String, nextId: () -> String): List<Drawing> {
        if (raw.isBlank()) return emptyList()
        return raw.split("\n").mapNotNull { line ->
            val f = line.split("|")
            if (f.size != 6) return@mapNotNull null
            val kind = DrawKind.of(f[0]) ?: return@mapNotNull null
            // Parsed as Long because opaque ARGB values exceed Int.MAX_VALUE.
            val color = f[1].toLongOrNull(16) ?: return@mapNotNull null
            // Width and dash are clamped to the ranges that nextWidth and nextDash cycle through.
            val width = f[2].toIntOrNull()?.coerceIn(1, 4) ?: return@mapNotNull null
            val dash = f[3].toIntOrNull()?.coerceIn(0, 2) ?: return@mapNotNull null
            val pts = f[4].split(",").map { s ->
                val tp = s.split(":")
                // This return drops the whole row, not only this anchor. An empty points field
                // also ends here.
                if (tp.size != 2) return@mapNotNull null
                Anchor(tp[0].toLongOrNull() ?: return@mapNotNull null,
                    tp[1].toLongOrNull() ?: return@mapNotNull null)
            }
            // A row is kept only if its anchor count matches its kind exactly.
            if (pts.size != kind.points) return@mapNotNull null
            val text = f[5].decodeHex() ?: return@mapNotNull null
            // Ids are not stored, so every parsed drawing gets a new id. Text is cut to MAX_TEXT.
            Drawing(nextId(), kind, pts, color, width, dash, text.take(MAX_TEXT))
        }
    }

    /** Old trend lines become two-anchor Trend drawings. */
    fun fromTrends(old: List<TrendLine>, nextId: () -> String): List<Drawing> =
        old.map { l ->
            fresh(DrawKind.Trend, listOf(Anchor(l.t1, l.p1), Anchor(l.t2, l.p2)), nextId())
        }

    private fun String.encodeToHex(): String =
        encodeToByteArray().joinToString("") { it.toInt().and(0xFF).toString(16).padStart(2, '0') }

    private fun String.decodeHex(): String? {
        // Odd-length or non-hex text rejects the row.
        if (length % 2 != 0) return null
        val bytes = ByteArray(length / 2)
        for (i in bytes.indices) bytes[i] = (substring(i * 2, i * 2 + 2).toIntOrNull(16)
            ?: return null).toByte()
        // Invalid UTF-8 is replaced with replacement characters instead of throwing.
        return bytes.decodeToString()
    }

    /** Rounds half up. */
    private fun roundL(v: Double): Long = floor(v + 0.5).toLong()
}
