/*
 * Checks the chart helpers with small worked cases. These cover live tick bucketing, folding a
 * live price into symbols and bars, the 24-hour range, paging older bars, chart bodies and axes,
 * position markers, sparklines and market-history ticks.
 */
package net.telnoza.shared

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ChartTest {
    private fun bar(t: Long, c: Long) = Bar(t, c, c + 2, c - 2, c, 1)

    @Test fun `J8 live candles, price folding, range, older pages, types and axes`() {
        // Buckets are 5_000 ms wide, and three are expected back here.
        val store = CandleStore(5_000, 3)
        val ticks = listOf(990_000L to 10L, 991_000L to 12L, 996_000L to 9L, 1_000_500L to 11L)
        val live = listOf(990_000L to Candle(10, 12, 10, 12), 995_000L to Candle(9, 9, 9, 9), 1_000_000L to Candle(11, 11, 11, 11))
        // Ticks at 990_000 and 991_000 share the 990_000 bucket, giving open 10, high 12, low 10
        // and close 12. The tick at 996_000 falls in 995_000 and the one at 1_000_500 in
        // 1_000_000.
        assertEquals(live, store.buckets(ticks, 1_000_900))
        // A tick appended after a later one does not change the buckets.
        assertEquals(live, store.buckets(ticks + (999_000L to 20L), 1_000_900))

        val btc = Symbol(1, "BTCUSDT", 2, 10_000, 100, changeAvailable = true)
        // With no ticks, the symbol's own last price is used.
        assertEquals(10_000, LivePrice.of(emptyList(), btc))
        assertEquals(listOf(btc.copy(lastPrice = 10_100, changeBp = 201)), LivePrice.syms(listOf(btc), 1, 10_100))
        // Folding 13 into the last bar sets its close to 13 and raises its high from 12 to 13. The
        // low of 8 is kept.
        assertEquals(Bar(60_000, 10, 13, 8, 13, 1), LivePrice.bars(listOf(bar(0, 10), bar(60_000, 10)), 13).last())
        // At 90_000_000 the bar at 0 is more than a day old and is excluded. The high comes from
        // the other bar, 20 + 2 = 22, and the live price of 3 lowers the low to 3.
        assertEquals(22L to 3L, Range24h.withLive(Range24h.of(listOf(bar(0, 100), bar(86_400_000, 20)), 90_000_000), 3))

        val cur = listOf(bar(120_000, 3), bar(180_000, 4))
        // keep drops bars at or after the current first time of 120_000, leaving only 60_000, and
        // exhausted reports true for that page.
        val older = Older.keep(listOf(bar(60_000, 2), bar(120_000, 9)), cur.first().tMs)
        assertEquals(listOf(60_000L, 120_000L, 180_000L), Older.prepend(older, cur).map { it.tMs })
        assertTrue(Older.exhausted(older))
        // A bar with the same time replaces the current one, so the close at 180_000 becomes 7.
        assertEquals(listOf(3L, 7L), Older.merge(cur, listOf(bar(180_000, 7))).map { it.c })

        assertEquals(listOf(Candle(12, 20, 5, 12), Candle(12, 25, 10, 17)),
            Charts.bodies(ChartType.HeikinAshi, listOf(Candle(10, 20, 5, 15), Candle(15, 25, 10, 20))))
        assertFalse(Charts.hasBody(ChartType.Bar))
        // Ticks fall on multiples of 10 inside 101..149.
        assertEquals(listOf(110L, 120L, 130L, 140L), PriceAxis.ticks(101, 149, 5))
        // fwd followed by inv round-trips 250 against a base of 200.
        assertEquals(250.0, PriceScale.inv(PriceScale.Percent, 200, PriceScale.fwd(PriceScale.Percent, 200, 250.0)))
        assertEquals("12/10 08:00", TimeAxis.stamp(1_796_860_800_000, Interval.H1, 8 * 3600))
        // Live has no shown label.
        assertEquals(listOf("4H", "15m", "1M", null), listOf(Interval.H4, Interval.M15, Interval.MN1, Interval.Live).map { it.shown })
    }

    @Test fun `J8 position markers, sparklines and market history`() {
        val now = 1_796_860_800_000
        val range = Position(1, "BTCUSDT", "2026-12-10 00:01:05", 60, SIDE_UP, 1, 100, 18_000, 0, null, "", PLAY_RANGE, 90, 110)
        val up = range.copy(orderId = 2, play = 0, barrierLo = null, barrierHi = null)
        // Only BTCUSDT positions get markers. The range position gives two markers, at its
        // barriers 110 and 90, each labelled by the formatter. The plain position gives one marker
        // at its entry price of 100.
        val entries = ChartEntries.of(listOf(range, up, up.copy(symbol = "ETHUSDT")), "BTCUSDT", now, { e, p -> "$e@$p" }) { "#${it.orderId}" }
        assertEquals(listOf(110L, 90L, 100L), entries.map { it.price })
        assertEquals(listOf("1@110 · #1 · 01:05", "-1@90 · #1 · 01:05", "#2 · 01:05"), entries.map { it.label })
        // 65_000 ms later, no marker is left for the 60-second position.
        assertTrue(ChartEntries.of(listOf(up), "BTCUSDT", now + 65_000) { "" }.isEmpty())

        val line = Spark.line(listOf(5, 5, 9, 5, 1, 5), maxPoints = 4)
        assertEquals(listOf(5L, 9L, 5L, 1L), Spark.downsample(listOf(5, 5, 9, 5, 1, 5), 4))
        assertEquals(1L to 9L, line.lowMicro to line.highMicro)
        // The first value, 5, sits halfway between the low 1 and the high 9: (5-1)/(9-1) = 0.5.
        assertEquals(0.5, line.points.first().y)
        // 150 minutes floors to 2 hours.
        assertEquals(2 to Spark.SpanUnit.Hours, Spark.span(150 * 60_000))
        assertEquals(listOf(4_000, 5_500, 7_000), MarketHistory.ticks(MarketHistory.line(listOf(HistPoint(0, 4_000), HistPoint(1, 7_000)))) { "$it" })
        // When every label formats to the same "0", the ticks collapse to the middle value alone.
        assertEquals(listOf(5_500), MarketHistory.ticks(MarketHistory.line(listOf(HistPoint(0, 4_000), HistPoint(1, 7_000)))) { "${it / 10_000}" })
        assertEquals("1w", MarketHistory.range("1W"))
        assertNull(Range24h.of(listOf(Bar(0, 1, 0, 0, 1, 1)), 0))
    }
}
