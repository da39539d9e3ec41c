/*
 * Computes technical indicators over price series as pure functions that return lists the same
 * length as the input, with null wherever there is not yet enough data. sma and ema are the
 * building blocks: bollinger takes its middle band from sma, macd subtracts two ema series and
 * smooths the result with emaOfDoubles, and stochRsi runs rsi and then smaOfDoubles twice. atr,
 * kdj and sar read the h, l and c fields of Candle bars. crossAt compares two output series at a
 * single index. No state is shared between calls, because each call builds its own buffers.
 */
package net.telnoza.shared

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * 技術指標窗口計算——純函數。
 * 回傳與輸入等長，資料不足處為 null。
 */
object Indicators {

    /**
     * Keeps a running sum over a deque of the last period non-null values. A null is skipped
     * without resetting, so the window spans gaps. Example: [1, 2, null, 3] with period 2 gives
     * [null, 1.5, null, 2.5].
     */
    fun sma(values: List<Long?>, period: Int): List<Double?> {
        require(period > 0) { "週期要大於 0" }
        val out = MutableList<Double?>(values.size) { null }
        val buf = ArrayDeque<Long>()
        var sum = 0L
        values.forEachIndexed { i, v ->
            if (v == null) return@forEachIndexed          // null 不入窗（跳過）
            buf.addLast(v); sum += v
            // Trimming before the size check caps the buffer at period, so output starts exactly
            // when the window first fills.
            if (buf.size > period) sum -= buf.removeFirst()
            if (buf.size == period) out[i] = sum.toDouble() / period
        }
        return out
    }

    /** 指數移動平均——前 period 個值的簡單平均作為起點。 */
    fun ema(values: List<Long?>, period: Int): List<Double?> {
        require(period > 0) { "週期要大於 0" }
        val out = MutableList<Double?>(values.size) { null }
        // Smoothing weight for new values. Period 3 gives k = 0.5.
        val k = 2.0 / (period + 1)
        var prev: Double? = null; var seeded = 0; var seedSum = 0L
        values.forEachIndexed { i, v ->
            if (v == null) return@forEachIndexed          // null 跳過，該點不出值
            // Seed phase: the first period non-null values are averaged. With period 3, the values
            // 1, 2, 3 seed 2.0, and a next value of 5 gives 5*0.5 + 2*0.5 = 3.5.
            if (prev == null) {
                seedSum += v; seeded++
                if (seeded == period) { prev = seedSum.toDouble() / period; out[i] = prev }
            } else {
                prev = v * k + prev!! * (1 - k)
                out[i] = prev!!
            }
        }
        return out
    }

    /** 相對強弱指標——Wilder 平滑；前 period+1 個 close 才出值。 */
    fun rsi(values: List<Long?>, period: Int = 14): List<Double?> {
        require(period > 0) { "週期要大於 0" }
        val out = MutableList<Double?>(values.size) { null }
        var prevClose: Long? = null
        var avgGain = 0.0; var avgLoss = 0.0; var counted = 0; var seeded = false
        values.forEachIndexed { i, v ->
            if (v == null) return@forEachIndexed
            val pc = prevClose
            prevClose = v
            // The first non-null close only sets prevClose. Diffs are taken between consecutive
            // non-null values, so a diff can span a null gap.
            if (pc == null) return@forEachIndexed
            val diff = (v - pc).toDouble()
            val gain = if (diff > 0) diff else 0.0
            val loss = if (diff < 0) -diff else 0.0
            // The first period diffs are plainly averaged, so the first output lands on the
            // (period+1)-th non-null close.
            if (!seeded) {
                avgGain += gain; avgLoss += loss; counted++
                if (counted == period) {
                    avgGain /= period; avgLoss /= period; seeded = true
                    out[i] = rsiOf(avgGain, avgLoss)
                }
            } else {
                // Wilder smoothing keeps (period-1)/period of the old average. With period 14, an
                // avgGain of 1.0 and a gain of 0 become 13/14 ≈ 0.929.
                avgGain = (avgGain * (period - 1) + gain) / period
                avgLoss = (avgLoss * (period - 1) + loss) / period
                out[i] = rsiOf(avgGain, avgLoss)
            }
        }
        return out
    }

    private fun rsiOf(avgGain: Double, avgLoss: Double): Double = when {
        // A flat stretch with no gains and no losses reads 50, and having no losses reads 100;
        // both cases avoid dividing by zero.
        avgLoss == 0.0 -> if (avgGain == 0.0) 50.0 else 100.0
        else -> { val rs = avgGain / avgLoss; 100 - 100 / (1 + rs) }
    }

    data class Macd(val macd: List<Double?>, val signal: List<Double?>, val histogram: List<Double?>)

    fun macd(values: List<Long?>, fast: Int = 12, slow: Int = 26, signalPeriod: Int = 9): Macd {
        /**
         * This checks only fast and slow. signalPeriod is checked by the require in emaOfDoubles.
         */
        require(fast in 1 until slow) { "快線的週期要比慢線短" }
        val f = ema(values, fast); val s = ema(values, slow)
        /**
         * The line is non-null only once the slower EMA has seeded, so it first appears at the
         * slow-th non-null value.
         */
        val line = values.indices.map { i -> if (f[i] != null && s[i] != null) f[i]!! - s[i]!! else null }
        val sig = emaOfDoubles(line, signalPeriod)
        val hist = values.indices.map { i -> if (line[i] != null && sig[i] != null) line[i]!! - sig[i]!! else null }
        return Macd(line, sig, hist)
    }

    /**
     * Same seeding and smoothing as ema, but over Double input. Here the nulls are the leading gap
     * of the MACD line.
     */
    private fun emaOfDoubles(values: List<Double?>, period: Int): List<Double?> {
        require(period > 0)
        val out = MutableList<Double?>(values.size) { null }
        val k = 2.0 / (period + 1)
        var prev: Double? = null; var seeded = 0; var seedSum = 0.0
        values.forEachIndexed { i, v ->
            if (v == null) return@forEachIndexed
            if (prev == null) {
                seedSum += v; seeded++
                if (seeded == period) { prev = seedSum / period; out[i] = prev }
            } else {
                prev = v * k + prev!! * (1 - k); out[i] = prev!!
            }
        }
        return out
    }

    data class Bollinger(val upper: List<Double?>, val middle: List<Double?>, val lower: List<Double?>)

    fun bollinger(values: List<Long?>, period: Int = 20, k: Double = 2.0): Bollinger {
        require(period > 0) { "週期要大於 0" }
        val mid = sma(values, period)
        val up = MutableList<Double?>(values.size) { null }
        val lo = MutableList<Double?>(values.size) { null }
        /**
         * Mirrors the null-skipping window of sma, so buf holds exactly the period values behind
         * mid[i] whenever mid[i] is non-null.
         */
        val buf = ArrayDeque<Long>()
        values.forEachIndexed { i, v ->
            if (v == null) return@forEachIndexed
            buf.addLast(v); if (buf.size > period) buf.removeFirst()
            val m = mid[i]
            m?.let {
                // 母體標準差（÷N）
                var sq = 0.0
                for (x in buf) { val d = x.toDouble() - m; sq += d * d }
                // Example: window [1, 3] with period 2 gives mid 2, squared sum 2 and sd 1, so
                // upper is 4 and lower is 0 with k = 2.
                val sd = sqrt(sq / period)
                up[i] = m + k * sd
                lo[i] = m - k * sd
            }
        }
        return Bollinger(up, mid, lo)
    }

    /** 線性加權平均 WMA（近價權重大）。 */
    fun wma(values: List<Long?>, period: Int): List<Double?> {
        require(period > 0) { "週期要大於 0" }
        // Sum of the weights 1..period. Period 3 gives 6.
        val den = period * (period + 1) / 2.0
        // Unlike sma, the window here is positional: a null anywhere in the last period slots
        // suppresses that point. Example with period 3 and values 1, 2, 3: (3*3 + 2*2 + 1*1)/6 ≈
        // 2.333.
        return List(values.size) { i ->
            if (i < period - 1) null
            else {
                var sum = 0.0
                var ok = true
                for (j in 0 until period) {
                    val v = values[i - j]
                    if (v == null) { ok = false; break }     // 窗內有 null 整點不出值
                    sum += v.toDouble() * (period - j)
                }
                if (ok) sum / den else null
            }
        }
    }

    /** 真實波幅 ATR——True Range 簡單平均起算，之後 Wilder 平滑（RMA）；前 period-1 點為 null。 */
    fun atr(bars: List<Candle>, period: Int = 14): List<Double?> {
        require(period > 0) { "週期要大於 0" }
        val out = MutableList<Double?>(bars.size) { null }
        var prev = 0.0; var sum = 0.0
        bars.forEachIndexed { i, b ->
            val tr = if (i == 0) (b.h - b.l).toDouble()
                     else maxOf((b.h - b.l).toDouble(),
                                abs(b.h - bars[i-1].c).toDouble(),
                                abs(b.l - bars[i-1].c).toDouble())
            // That first bar's TR is part of the seed, so the first ATR appears at index period-1
            // as the mean of TR[0..period-1].
            if (i < period - 1) sum += tr
            else if (i == period - 1) { sum += tr; prev = sum / period; out[i] = prev }
            else { prev = (prev * (period - 1) + tr) / period; out[i] = prev }
        }
        return out
    }

    data class Kdj(val k: List<Double?>, val d: List<Double?>, val j: List<Double?>)

    /** KDJ——RSV 用 n 窗最高最低；K、D 分別以 m1、m2 平滑（初值 50），J=3K-2D。 */
    fun kdj(bars: List<Candle>, n: Int = 9, m1: Int = 3, m2: Int = 3): Kdj {
        require(n > 0 && m1 > 0 && m2 > 0) { "週期要大於 0" }
        val k = MutableList<Double?>(bars.size) { null }
        val d = MutableList<Double?>(bars.size) { null }
        val j = MutableList<Double?>(bars.size) { null }
        var K = 50.0; var D = 50.0
        for (i in bars.indices) {
            // Each point needs a full n-bar lookback, so index n-1 is the first to get a value.
            if (i < n - 1) continue
            var hh = Long.MIN_VALUE; var ll = Long.MAX_VALUE
            for (t in (i - n + 1)..i) { if (bars[t].h > hh) hh = bars[t].h; if (bars[t].l < ll) ll = bars[t].l }
            // A window with equal high and low yields 50 rather than a division by zero.
            val rsv = if (hh == ll) 50.0 else (bars[i].c - ll).toDouble() / (hh - ll) * 100.0
            // Example with m1 = m2 = 3, starting from K = D = 50 and rsv = 80: K = 60, D ≈ 53.33,
            // J ≈ 73.33.
            K = ((m1 - 1) * K + rsv) / m1
            D = ((m2 - 1) * D + K) / m2
            k[i] = K; d[i] = D; j[i] = 3 * K - 2 * D
        }
        return Kdj(k, d, j)
    }

    data class StochRsi(val k: List<Double?>, val d: List<Double?>)

    /** 隨機 RSI——對 RSI 取隨機（區間內位置 0–100），再 SMA 平滑成 K、D。 */
    fun stochRsi(
        values: List<Long?>, rsiPeriod: Int = 14, stochPeriod: Int = 14,
        kSmooth: Int = 3, dSmooth: Int = 3,
    ): StochRsi {
        val r = rsi(values, rsiPeriod)
        val raw = MutableList<Double?>(r.size) { null }
        for (i in r.indices) {
            val cur = r[i] ?: continue
            // rsi first yields at index rsiPeriod when there are no nulls, and a full stochPeriod
            // window of RSI values is needed, which gives this earliest index.
            if (i < rsiPeriod + stochPeriod - 1) continue
            var hh = Double.NEGATIVE_INFINITY; var ll = Double.POSITIVE_INFINITY; var ok = true
            for (t in (i - stochPeriod + 1)..i) {
                val v = r[t]
                if (v == null) { ok = false; break }
                if (v > hh) hh = v; if (v < ll) ll = v
            }
            // A flat RSI window maps to 50 to avoid a zero range.
            if (ok) raw[i] = if (hh == ll) 50.0 else (cur - ll) / (hh - ll) * 100.0
        }
        /**
         * K smooths the raw values and D smooths K, so D lags by a further dSmooth-1 points.
         */
        val k = smaOfDoubles(raw, kSmooth)
        val d = smaOfDoubles(k, dSmooth)
        return StochRsi(k, d)
    }

    private fun smaOfDoubles(a: List<Double?>, p: Int): List<Double?> {
        require(p > 0) { "週期要大於 0" }
        val out = MutableList<Double?>(a.size) { null }
        val q = ArrayDeque<Double>()
        for (i in a.indices) {
            val x = a[i]
            // Unlike sma, a null clears the window, so averages never straddle a gap.
            if (x == null) { q.clear(); continue }
            q.addLast(x); if (q.size > p) q.removeFirst()
            if (q.size == p) out[i] = q.sum() / p
        }
        return out
    }

    /** 拋物線轉向 PSAR（SAR）——加速因子 af 起算、每創新極端值前進一檔、反轉重置；回傳每根 K 線的停損點。 */
    fun sar(bars: List<Candle>, step: Double = 0.02, max: Double = 0.2): List<Double?> {
        // With fewer than two bars there is no starting direction, so every point is null.
        if (bars.size < 2) return MutableList<Double?>(bars.size) { null }
        val out = MutableList<Double?>(bars.size) { null }
        var up = bars[1].c >= bars[0].c                       // 起始方向：第二根收盤 vs 第一根
        var ep = if (up) maxOf(bars[0].h, bars[1].h).toDouble() else min(bars[0].l, bars[1].l).toDouble()
        var s = if (up) min(bars[0].l, bars[1].l).toDouble() else maxOf(bars[0].h, bars[1].h).toDouble()
        var af = step
        // Index 0 stays null. The first SAR is the opposite extreme of the first two bars.
        out[1] = s
        for (i in 2 until bars.size) {
            val b = bars[i]; val p1 = bars[i - 1]; val p2 = bars[i - 2]
            // Moves by the fraction af of the distance to the extreme. Example: s = 10, ep = 20
            // and af = 0.02 give 10.2.
            s += af * (ep - s)                                // SAR 往極端值推進
            if (up) {
                // In an uptrend the SAR may not rise above the lows of the two previous bars.
                s = min(s, min(p1.l, p2.l).toDouble())
                // On reversal the SAR jumps to the old extreme, the current bar's low becomes the
                // new extreme, and af restarts at step.
                if (b.l < s) { up = false; s = ep; ep = b.l.toDouble(); af = step }   // 反轉向下
                else if (b.h > ep) { ep = b.h.toDouble(); af = min(af + step, max) }
            } else {
                // The downtrend mirror: the SAR may not fall below the two previous highs.
                s = max(s, max(p1.h, p2.h).toDouble())
                if (b.h > s) { up = true; s = ep; ep = b.h.toDouble(); af = step }    // 反轉向上
                else if (b.l < ep) { ep = b.l.toDouble(); af = min(af + step, max) }
            }
            out[i] = s
        }
        return out
    }

    /** i 點是否黃金交叉 a 上穿 b(+1)、死亡交叉 a 下穿 b(-1)、無交叉/資料不足(0)。 */
    fun crossAt(a: List<Double?>, b: List<Double?>, i: Int): Int {
        // Index 0 has no previous point, and an index out of range for either list also yields 0.
        if (i <= 0 || i >= a.size || i >= b.size) return 0
        val a0 = a[i - 1] ?: return 0; val b0 = b[i - 1] ?: return 0
        val a1 = a[i] ?: return 0; val b1 = b[i] ?: return 0
        // A tie on the previous point counts as the start of a cross. With a0 = b0 = 5, a1 = 6 and
        // b1 = 5, the result is +1.
        return when { a0 <= b0 && a1 > b1 -> 1; a0 >= b0 && a1 < b1 -> -1; else -> 0 }
    }

    /** 兩值相差不超過 eps 視為相等。 */
    fun near(a: Double, b: Double, eps: Double = 1e-9): Boolean = abs(a - b) <= eps
}
