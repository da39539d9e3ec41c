/*
 * Checks a fixed-slot Contract. Slots picks steps and expiries from the per-step lock tiers, and
 * payoutFor and estimateFor choose the payout and range width. Countdown times the settlement
 * polls, Idem keeps or drops idempotency keys, and Quotes applies a stale-quote answer.
 */
package net.telnoza.shared

import java.io.IOException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ContractTest {
    private val now = 1_796_860_800_000
    /**
     * e1's 5-minute tier locked 1 ms before now, so e1 serves step 1 only. e3's 15-minute tier
     * locks exactly at now.
     */
    private val e1 = SlotExpiry("00:05", now + 300_000, now + 240_000, 1, listOf(SlotExpiry.Tier(1, now + 240_000), SlotExpiry.Tier(5, now - 1)))
    private val e2 = SlotExpiry("00:10", now + 600_000, now + 540_000, 1, listOf(SlotExpiry.Tier(1, now + 540_000), SlotExpiry.Tier(5, now + 300_000)))
    private val e3 = SlotExpiry("00:15", now + 900_000, now + 600_000, 5, listOf(SlotExpiry.Tier(5, now + 600_000), SlotExpiry.Tier(15, now)))
    private val fixed = Contract(
        durations = listOf(Duration(60, 18_000), Duration(300, 17_500, rangeHalf = 50)),
        stepsMinutes = emptyList(), lockSeconds = 30, aheadMinutes = 60, minAmount = 1_000_000, maxConcurrent = 5,
        sides = mapOf(SIDE_UP to 19_000, SIDE_DOWN to 30_000), rangeHalf = 80, barrierOffset = 120,
        slotMode = 0, expiries = listOf(e1, e2, e3),
    )

    @Test fun `J12 a fixed-slot contract picks slots, prices plays and polls settlement`() {
        assertTrue(fixed.fixed)
        // Step 15 is absent, because a tier locking exactly at now counts as locked.
        assertEquals(listOf(1, 5), Slots.steps(fixed, now))
        // e1 drops out for step 5, since that tier is locked.
        assertEquals(listOf(e2, e3), Slots.forStep(fixed, 5, now))
        // Step 15 is not open, so the pick falls back to step 5 and keeps the named expiry e3.
        assertEquals(5 to e3, Slots.pickIn(fixed, 15, "00:15", now))
        // e2's 5-minute tier locks 300_000 ms after now, which is 300 seconds.
        assertEquals(300, Slots.secondsToLock(e2, 5, now))
        assertEquals("5:00", Slots.clock(Slots.secondsToExpiry(e1, now)))

        // Play 0 takes the 60-second duration's payout. The range play on SIDE_DOWN takes the
        // sides map value of 30_000.
        assertEquals(18_000, fixed.payoutFor(0, SIDE_UP, 60))
        assertEquals(30_000, fixed.payoutFor(PLAY_RANGE, SIDE_DOWN, 60))
        // The 300-second duration has its own rangeHalf of 50, so 1_000 spans 950..1_050.
        assertEquals(950L to 1_050L, estimateBounds(1_000, fixed.estimateFor(PLAY_RANGE, 300)))
        assertEquals(listOf(SIDE_UP), sidesOffered(PLAY_TOUCH))
        assertEquals(listOf(SIDE_UP, SIDE_DOWN), sidesOffered(PLAY_RANGE))

        val pos = Position(9, "BTCUSDT", "2026-12-10 00:00:00", 60, SIDE_UP, 1_000_000, 100, 18_000, 0, null, "")
        // With nothing fetched yet, the first poll falls 300 ms after now. Later polls follow the
        // last fetch by 500 ms at now + 400, and by 2_000 ms at now + 6_000.
        assertEquals(now + 300, Countdown.settleNext(listOf(pos), now + 100, lastFetch = 0))
        assertEquals(now + 800, Countdown.settleNext(listOf(pos), now + 400, lastFetch = now + 300))
        assertEquals(now + 7_800, Countdown.settleNext(listOf(pos), now + 6_000, lastFetch = now + 5_800))
        // The sleep is capped at the 1_000 ceiling.
        assertEquals(1_000, Countdown.sleepMs(listOf(pos), now + 36_000, now + 35_000, ceiling = 1_000))

        // When the new signature equals the previous one, the earlier key is reused and the
        // generator giving "k-2" is not used.
        val key = Idem.keyFor(Idem.binarySig(1, 60, SIDE_UP, 1_000_000, 0), "", "", { "k-1" })
        assertEquals(key, Idem.keyFor(Idem.binarySig(1, 60, SIDE_UP, 1_000_000, 0), "bin:1:60:1:1000000:0", key) { "k-2" })
        val stale = ApiError(409, "STALE_QUOTE", "payout changed", mapOf("reason" to "payout_changed", "payout_bp" to "17000"))
        // staleBp reads payout_bp only when the reason is payout_changed, as the later expired
        // case returns null.
        val quote = Quotes.withStale(null, 1, 0, 60, SIDE_UP, Quotes.staleBp(stale)!!, was = 18_000)
        // The stale payout shows only for the quoted side. SIDE_DOWN shows 18_000, not its own
        // 19_000.
        assertEquals(17_000, Quotes.shownBp(quote, SIDE_UP, 18_000))
        assertEquals(18_000, Quotes.shownBp(quote, SIDE_DOWN, 19_000))
    }

    @Test fun `slot, payout and settle rules at their edges`() {
        // Explicit steps with an untiered expiry of step 5 still give only 1 and 5, and that
        // expiry has no lock for step 15.
        val rolling = fixed.copy(stepsMinutes = listOf(1, 5, 15), expiries = listOf(SlotExpiry("x", now + 60_000, now + 30_000, 5)))
        assertEquals(listOf(1, 5), Slots.steps(rolling, now))
        assertNull(Slots.lockMs(rolling.expiries[0], 15))
        // With no step and an unknown expiry, the pick is step 5 with e2.
        assertEquals(5 to e2, Slots.pickIn(fixed, null, "gone", now))
        // After every expiry has passed there is nothing to pick.
        assertNull(Slots.pickIn(fixed, 1, null, now + 900_000))
        // A locked tier reports 0 seconds, never a negative count.
        assertEquals(0, Slots.secondsToLock(e1, 5, now))
        // 3_725 s is 1 h, 2 min and 5 s.
        assertEquals("1:02:05", Slots.clock(3_725))
        // Play 0 with a duration not in the list has no payout. The touch play ignores the
        // duration and takes its side's payout.
        assertNull(fixed.payoutFor(0, SIDE_UP, 120))
        assertEquals(19_000, fixed.payoutFor(PLAY_TOUCH, SIDE_UP, 120))
        // The 60-second duration lacks rangeHalf, so the contract-wide 80 is used.
        assertEquals(80L, fixed.estimateFor(PLAY_RANGE, 60))
        assertNull(estimateBounds(1_000, 0))

        val pos = Position(9, "BTCUSDT", "2026-12-10T08:00:00+08:00", 60, SIDE_UP, 1, 100, 18_000, 0, null, "")
        // The hint rises from 1 at now + 6 s to 2 at now + 36 s.
        assertEquals(1, Countdown.settleHint(pos.expireAt, now + 6_000))
        assertEquals(2, Countdown.settleHint(pos.expireAt, now + 36_000))
        assertFalse(Countdown.awaitingSettle(listOf(pos.copy(status = 1)), now + 1_000))
        // Just before the next poll time, the sleep is 50 ms rather than the ceiling.
        assertEquals(50, Countdown.sleepMs(listOf(pos), now + 299, 0, 1_000))
        assertNull(Countdown.parse("2026-12-10"))

        // The key is kept after a rate limit or an IOException, and dropped after a 400 amount
        // error.
        assertFalse(Idem.keepAfter(ApiError(400, "BAD_AMOUNT", null)))
        assertTrue(Idem.keepAfter(ApiError(429, null, null)))
        assertTrue(Idem.keepAfter(IOException("reset")))
        assertNull(Quotes.staleBp(ApiError(409, "STALE_QUOTE", null, mapOf("reason" to "expired", "payout_bp" to "17000"))))
    }
}
