/*
 * Builds activity events with activityEvents, which merges positions, feed notices, deposits and
 * withdrawals into one list ordered newest first. It then reads that list with activitySummary,
 * unreadByCat, ActLooks and ActTime. Every position fixture is a copy of one settled Position with
 * a few fields changed.
 */
package net.telnoza.shared

import java.time.Instant
import java.time.ZoneOffset
import kotlin.test.Test
import kotlin.test.assertEquals

class ActivityTest {
    private val won = Position(1, "BTCUSDT", "", 60, SIDE_UP, 10_000_000, 100, 19_000, 1, 110, "2026-12-10T09:00:00Z")
    private val lost = won.copy(orderId = 2, side = SIDE_DOWN, settledAt = "2026-12-10T10:00:00Z")
    /**
     * The still-open position has status 0, no settle price and an empty settledAt. It does not
     * appear among the expected events.
     */
    private val open = won.copy(orderId = 3, status = 0, settlePrice = null, settledAt = "")
    private val deposit = Deposit(1, "TRON", "USDT", 50_000_000, 1, 20, 20, "0xa", "2026-12-01T08:00:00Z")
    private val withdrawal = Withdrawal(1, 20_000_000, 1_000_000, 2, "TRON", "", "TQx", "0xb", "2026-11-30T08:00:00Z")
    private val feed = listOf(
        FeedItem("deposit_credited", 50_000_000, "2026-12-01T08:00:01Z", read = false),
        FeedItem("login_new_device", 0, "2026-12-09T08:00:00Z", read = false, device = "Pixel 9", ip = "203.0.113.9"),
        FeedItem("ticket_replied", 0, "2026-12-08T08:00:00Z", read = true, no = "1042"),
        FeedItem("mystery", 0, "2026-12-10T11:00:00Z", read = false),
    )

    @Test fun `J6 merge, summarise, count unread and look`() {
        val events = activityEvents(listOf(won, lost, open), feed, listOf(deposit), listOf(withdrawal))
        // Six events are expected: the lost and won positions, the login and ticket notices, the
        // deposit and the withdrawal. The open position, the unknown "mystery" notice and the
        // deposit_credited notice are left out when the deposit itself is present.
        assertEquals(
            listOf("2026-12-10T10:00:00Z", "2026-12-10T09:00:00Z", "2026-12-09T08:00:00Z", "2026-12-08T08:00:00Z",
                "2026-12-01T08:00:00Z", "2026-11-30T08:00:00Z"),
            events.map { it.at },
        )
        val alert = events[2] as ActNotice
        assertEquals(
            ActSummary(9_000_000 - 10_000_000, 1, 1, 50_000_000, 0, alert),
            activitySummary(events, "2026-12-10") { ActTime.date(it, ZoneOffset.UTC) },
        )
        // Only the unread login notice counts. The ticket reply is read, and the unread
        // deposit_credited notice was dropped.
        assertEquals(mapOf(ActCat.ACCOUNT to 1), unreadByCat(events))
        assertEquals(listOf(ActIcon.CROSS, ActIcon.CHECK, ActIcon.SHIELD, ActIcon.CHAT, ActIcon.IN, ActIcon.OUT),
            events.map { ActLooks.of(it).icon })
        assertEquals("Pixel 9 · 203.0.113.9", alert.detailText)
        // The withdrawal in state 2 maps to SENT.
        assertEquals(FundsState.SENT, (events[5] as ActFunds).stateKey)
    }

    @Test fun `notices stay when their table is absent, and days are user-local`() {
        val events = activityEvents(emptyList(), feed)
        // Without a positions or funds table, the notices remain, newest first, and
        // deposit_credited now appears under MONEY. The unknown kind is still dropped.
        assertEquals(listOf("login_new_device", "ticket_replied", "deposit_credited"), events.map { (it as ActNotice).kind })
        assertEquals(ActCat.MONEY, events[2].cat)
        // Funds looks depend on direction and state: a withdrawal in state 3 is a negative cross,
        // and a deposit in state 0 is a plain IN with a third field of 1.
        assertEquals(ActLook(ActIcon.CROSS, ActTone.NEG), ActLooks.funds(deposit = false, state = 3))
        assertEquals(ActLook(ActIcon.IN, ActTone.PLAIN, 1), ActLooks.funds(deposit = true, state = 0))
        val now = Instant.parse("2026-12-10T00:30:00Z").toEpochMilli()
        // daysAgo counts calendar days in the given zone. In UTC, 23:30 and the next day's 00:30
        // are one day apart. At +8 hours both instants fall on the same local day, so the result
        // is 0.
        assertEquals(1, ActTime.daysAgo("2026-12-09T23:30:00Z", now, ZoneOffset.UTC))
        assertEquals(0, ActTime.daysAgo("2026-12-09T23:30:00Z", now, ZoneOffset.ofHours(8)))
        // Text that does not parse gives -1.
        assertEquals(-1, ActTime.daysAgo("yesterday", now))
        // A space-separated stamp is read as UTC and shown in the given zone, so 23:05 plus 8
        // hours gives 07:05.
        assertEquals("07:05", ActTime.clock("2026-12-09 23:05:00", ZoneOffset.ofHours(8)))
    }
}
