/*
 * Pure timing helpers for positions: expiry strings become epoch milliseconds through parse, and
 * every countdown, overdue and settle check works on those numbers. settleNext is the core of the
 * settle polling; settleDue and sleepMs both call it with the same open list, now and lastFetch,
 * so a caller decides whether to fetch and how long to sleep from one schedule. The caller owns
 * lastFetch and must update it after each fetch, or the fast and slow intervals never advance. The
 * remaining helpers format countdowns and estimate a provisional win or loss from the latest
 * price.
 */
package net.telnoza.shared

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset

/**
 * 倒數與結算時機的純函式（時刻為 epoch ms）。
 * expireAt 一律經 [parse] 轉 epoch 再比較，不對字串做大小比較。
 */
object Countdown {
    const val SLOW_AFTER_S = 5L
    const val STALLED_AFTER_S = 35L
    const val SETTLE_FIRST_MS = 300L
    const val SETTLE_FAST_MS = 500L
    const val SETTLE_SLOW_MS = 2000L

    /** 剩餘秒數；無法解析回 null；過期回 0（從不為負）。 */
    fun left(expireAt: String, now: Long): Long? {
        // Integer division truncates, so 4500 ms left shows as 4 and -1500 ms clamps to 0.
        val end = parse(expireAt) ?: return null
        return ((end - now) / 1000).coerceAtLeast(0L)
    }

    /** 是否有任何未完成的 position 已到期、且逾時不超過 STALLED。 */
    fun awaitingSettle(open: List<Position>, now: Long): Boolean =
        open.any { p ->
            !p.done && overdue(p.expireAt, now)?.let { it in 0..STALLED_AFTER_S } == true
        }

    /**
     * 下次結算抓取的時刻；回 null = 無待抓目標。
     * 首抓於到期後 +300ms；之後到期 5s 內每 500ms、再之後每 2000ms；逾 STALLED 的不再列入。
     */
    fun settleNext(open: List<Position>, now: Long, lastFetch: Long): Long? =
        open.filter { !it.done }.mapNotNull { parse(it.expireAt) }.filter { now - it <= STALLED_AFTER_S * 1000L }
            .map { e ->
                if (lastFetch < e + SETTLE_FIRST_MS) e + SETTLE_FIRST_MS
                else lastFetch + if (now - e <= SLOW_AFTER_S * 1000L) SETTLE_FAST_MS else SETTLE_SLOW_MS
            }.minOrNull()

    /** 結算輪詢在 [now] 是否到期。 */
    fun settleDue(open: List<Position>, now: Long, lastFetch: Long): Boolean {
        val next = settleNext(open, now, lastFetch) ?: return false
        return now >= next
    }

    /** 距下次結算抓取的睡眠毫秒（夾在 [50, ceiling]）；無待抓走 ceiling。 */
    fun sleepMs(open: List<Position>, now: Long, lastFetch: Long, ceiling: Long): Long {
        val next = settleNext(open, now, lastFetch) ?: return ceiling
        // A next time already in the past gives a negative gap, which clamps up to 50 ms.
        return (next - now).coerceIn(50L, ceiling)
    }

    /** 超出到期時刻的秒數；負值＝未到期，無法解析 null。 */
    fun overdue(expireAt: String, now: Long): Long? =
        parse(expireAt)?.let { (now - it) / 1000 }

    /** 延遲分級：0＝未到期或剛到、1＝延遲提醒（>5s）、2＝卡住警告（>35s）。 */
    fun settleHint(expireAt: String, now: Long): Int {
        val o = overdue(expireAt, now) ?: return 0
        return when {
            // Strict comparisons: 35 s overdue is still 1 and 36 s becomes 2; 6 s gives 1.
            o > STALLED_AFTER_S -> 2
            o > SLOW_AFTER_S -> 1
            else -> 0
        }
    }

    fun label(sec: Long): String {
        val h = sec / 3600
        val m = (sec % 3600) / 60
        val s = sec % 60
        // Hours appear only when non-zero: 3725 gives "1:02:05", 65 gives "01:05".
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
    }

    /**
     * 到期字串解析：帶時區後綴（Z/±hh:mm 等＝絕對時刻）
     * 或裸字面值 "yyyy-MM-dd HH:mm(:ss)"，裸字面值以 UTC 解讀，缺秒視為 0。
     * 無法解析回 null。
     */
    fun parse(expireAt: String): Long? {
        val s = expireAt.trim()
        // Fields are read at fixed offsets: year 0-4, month 5-7, day 8-10, hour 11-13, minute
        // 14-16.
        if (s.length < 16) return null // 至少要 "yyyy-mm-dd HH:mm"
        return runCatching {
            if (hasZone(s)) {
                // The space is swapped for 'T' so a space-separated date and time with an offset
                // still fits the ISO offset format.
                OffsetDateTime.parse(s.replace(' ', 'T')).toInstant().toEpochMilli()
            } else {
                // Seconds are read only when position 16 is ':'; non-numeric seconds return null
                // directly, and any other bad field throws and becomes null through getOrNull.
                val sec = if (s.length >= 19 && s[16] == ':') s.substring(17, 19).toIntOrNull() ?: return null else 0
                LocalDateTime.of(
                    s.substring(0, 4).toInt(), s.substring(5, 7).toInt(), s.substring(8, 10).toInt(),
                    s.substring(11, 13).toInt(), s.substring(14, 16).toInt(), sec,
                ).atZone(ZoneOffset.UTC).toInstant().toEpochMilli()
            }
        }.getOrNull()
    }

    // 只認時間段尾綴：Z，或 +/- 後僅數字/冒號、2~5 字元。
    internal fun hasZone(s: String): Boolean {
        if (s.endsWith("Z") || s.endsWith("z")) return true
        if (s.length <= 11) return false
        // Only the part after the date is searched, so the hyphens in the date never look like a
        // negative offset.
        val time = s.substring(11)
        val i = time.indexOfLast { it == '+' || it == '-' }
        if (i < 0) return false
        val off = time.substring(i + 1)
        // "+08:00" (5 chars) and "-0530" (4 chars) qualify, while a single digit after the sign
        // does not.
        return off.length in 2..5 && off.all { it.isDigit() || it == ':' }
    }

    /** [iso] 是否與 [nowMs] 落在同一個本地（系統時區）日曆日；無法解析回 false。 */
    fun sameLocalDay(iso: String, nowMs: Long): Boolean {
        val t = parse(iso) ?: return false
        // The system default zone decides the day boundary, so the result depends on the device
        // setting even though bare strings are parsed as UTC.
        val zone = ZoneId.systemDefault()
        return Instant.ofEpochMilli(t).atZone(zone).toLocalDate() ==
            Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate()
    }

    /**
     * 結算前以現價推的勝負：play 2 看現價是否落在箱內、play 3 依側別固定、
     * 其餘比較現價與入場價。缺現價（play 2 另含缺箱界）回 null。
     */
    fun winning(
        side: Int, entryPrice: Long, last: Long?,
        play: Int = 1, barrierLo: Long? = null, barrierHi: Long? = null,
    ): Boolean? = when (play) {
        PLAY_RANGE -> if (barrierLo == null || barrierHi == null || last == null) null
             // side 2 ＝ 箱外贏
             else if (side == SIDE_DOWN) last !in barrierLo..barrierHi else last in barrierLo..barrierHi
        // The outcome depends only on side here; the price is not consulted.
        PLAY_TOUCH -> when (side) { SIDE_UP -> false; SIDE_DOWN -> true; else -> null }
        else -> if (last == null) null else {
            val d = last - entryPrice
            // An unchanged price gives false for both sides.
            when (side) { SIDE_UP -> d > 0; SIDE_DOWN -> d < 0; else -> null }
        }
    }

    /** 本根 K 棒收盤倒數秒（不為負）；interval 非正回 0。 */
    fun barCloseIn(barStartMs: Long, intervalSec: Int, nowMs: Long): Long {
        if (intervalSec <= 0) return 0L
        // The 1000L factor makes the multiplication Long before it is added.
        val end = barStartMs + intervalSec * 1000L
        return ((end - nowMs) / 1000).coerceAtLeast(0L)
    }

    /** 現價相對入場價的差；無現價 null。 */
    fun fromEntry(entryPrice: Long, last: Long?): Long? = last?.let { it - entryPrice }

    /** 同上的百分比（entry==0 回 0.0）。 */
    fun fromEntryPct(entryPrice: Long, last: Long?): Double? =
        fromEntry(entryPrice, last)?.let { if (entryPrice == 0L) 0.0 else it * 100.0 / entryPrice }
}
