/*
 * Checks how settled positions are judged won, lost or undecided for each play, and how they are
 * summarised, written as CSV and filtered by period. The fixtures share the up position's stake of
 * 10_000_000, payout of 18_000, and entry and settle prices of 9_500_000 and 9_600_000. Each
 * fixture changes only the play, side, barriers and settle reason.
 */
package net.telnoza.shared

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class SettledTest {
    private val up = Position(1, "BTCUSDT", "", 300, SIDE_UP, 10_000_000, 9_500_000, 18_000, 1, 9_600_000, "2026-12-09T10:00:00Z")
    private val range = up.copy(orderId = 2, symbol = "ETH, USD", play = PLAY_RANGE, side = SIDE_DOWN, durationSeconds = 3_600,
        barrierLo = 9_550_000, barrierHi = 9_650_000, settledAt = "2026-12-01T10:00:00Z")
    private val touch = up.copy(orderId = 3, play = PLAY_TOUCH, side = SIDE_DOWN, settleReason = SETTLE_TOUCH, durationSeconds = 86_400)
    private val void = up.copy(orderId = 4, settleReason = SETTLE_VOID, durationSeconds = 30)
    private val header = listOf("symbol", "side", "duration", "payout", "amount", "entry", "settle", "at", "result", "net")

    @Test fun `J13 settled positions score, summarise and export`() {
        // Up wins as the price rose. Range with side down loses with 9_600_000 inside its
        // barriers. Touch down loses after a touch, and void is undecided.
        assertEquals(listOf(true, false, false, null), listOf(up, range, touch, void).map { it.won })
        assertEquals(listOf(8_000_000L, -10_000_000L), listOf(up, range).map { it.net })
        assertEquals("95.5000 – 96.5000", range.rangeText(5))
        assertNull(up.rangeText(5))
        // Void is left out of the three decided positions, one of which won, giving 3_333. The net
        // is 8 - 10 - 10 = -12 dollars.
        assertEquals(SettledSummary(4, 3, 3_333, -12_000_000), settledSummary(listOf(up, range, touch, void)))
        // A truncated list keeps the counts but drops the rate and the net.
        assertEquals(SettledSummary(4, 3, null, null), settledSummary(listOf(up, range, touch, void), truncated = true))

        // The CSV opens with a byte order mark, quotes the symbol that contains a comma, and
        // prints prices with the 5 digits from the callback.
        val csv = Csv.settled(listOf(up, range), header, { 5 }) { won -> if (won == true) "won" else "lost" }
        assertEquals(
            "\ufeffsymbol,side,duration,payout,amount,entry,settle,at,result,net\n" +
                "BTCUSDT,UP,5m,80%,10.00,95.00000,96.00000,2026-12-09T10:00:00Z,won,8.00\n" +
                "\"ETH, USD\",RANGE_OUT,1h,80%,10.00,95.00000,96.00000,2026-12-01T10:00:00Z,lost,-10.00\n",
            csv,
        )
        assertFailsWith<IllegalArgumentException> { Csv.settled(listOf(up), header.drop(1)) { "" } }

        val now = 1_796_860_800_000
        // Only up counts for D7, as range settled more than seven days before now.
        assertEquals(listOf(up), Periods.filter(listOf(up, range), Period.D7, now, now) { it.settledAt })
        assertEquals(listOf(up, range), Periods.filter(listOf(up, range), Period.All, now, now) { it.settledAt })
    }

    @Test fun `each play is won by its own rule`() {
        assertEquals(true, range.copy(side = SIDE_UP).won)
        assertEquals(false, up.copy(side = SIDE_DOWN).won)
        val broke = up.copy(play = PLAY_RANGE, barrierLo = 180_500, barrierHi = 182_500, settleReason = SETTLE_TOUCH, settlePrice = 181_900)
        // Once a range is touched, side up loses and side down wins.
        assertEquals(listOf(false, true), listOf(broke, broke.copy(side = SIDE_DOWN)).map { it.won })
        assertEquals(true, touch.copy(side = SIDE_UP).won)
        assertEquals(true, touch.copy(settleReason = SETTLE_EXPIRY).won)
        // A touch up with no reason still wins when the settle price equals barrierLo.
        assertEquals(true, touch.copy(side = SIDE_UP, settleReason = 0, settlePrice = 9_550_000, barrierLo = 9_550_000, barrierHi = 9_700_000).won)
        assertNull(touch.copy(settleReason = 0).won)
        assertNull(up.copy(settlePrice = null).won)
        assertEquals("30s", Fmt.durLabel(void.durationSeconds))
        assertEquals("\"say \"\"hi\"\"\"", Csv.cell("say \"hi\""))
        assertEquals("UNKNOWN(side=0 play=0)", Csv.sideLabelOf(0, 0))
        assertEquals(false, Periods.between("garbled", 0, Long.MAX_VALUE))
    }
}
