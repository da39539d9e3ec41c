/*
 * Checks the trader helpers in this package against a fixed set of three traders. The checks cover
 * the plaza sorts, the search and favourite filters, apply actions, display names, paging and tier
 * ordering. Only trader a and trader c are given stats; trader b keeps the constructor's default.
 */
package net.telnoza.shared

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class TradersTest {
    /**
     * Fills in only the positional fields the sorts read (pnl, sharpe, drawdown, win and total),
     * with every other field set to zero and an empty list.
     */
    private fun stats(pnl: Long, sharpe: Double?, dd: Int, win: Int, total: Int) = PeriodStats(0, pnl, 0, 0, sharpe, 0, dd, win, 0, total, emptyList())
    private val a = Trader(1, "Alpha", 0, 6_000, 10, 5, 0, 0, 1, false, stats = stats(500, 1.5, 300, 7_000, 8))
    private val b = Trader(2, "beta", 0, 9_000, 0, 50, 0, 0, 1, false)
    private val c = Trader(3, "Gamma", 0, 5_000, 20, 5, 0, 0, 1, false, stats = stats(900, null, 100, 5_000, 20))

    @Test fun `J18 plaza filters and sorts, names, paging and tier order`() {
        val rows = listOf(a, b, c)
        // Runs every PlazaSort entry, so adding an entry breaks the equality below until the
        // expected map lists it too.
        val sorted = PlazaSort.entries.associateWith { s -> plazaRows(rows, emptySet(), "", s, false).map { it.traderId } }
        assertEquals(
            mapOf(
                PlazaSort.RETURN to listOf(1L, 2, 3), PlazaSort.PNL to listOf(3L, 1, 2), PlazaSort.WIN_RATE to listOf(1L, 3, 2),
                PlazaSort.DRAWDOWN to listOf(3L, 1, 2), PlazaSort.SHARPE to listOf(1L, 2, 3), PlazaSort.FOLLOWERS to listOf(2L, 1, 3),
                PlazaSort.SETTLED to listOf(3L, 1, 2),
            ),
            sorted,
        )
        // The query " GA " only matches "Gamma", which shows that it is trimmed and matched
        // without regard to case.
        assertEquals(listOf(c), plazaRows(rows, emptySet(), " GA ", PlazaSort.RETURN, false))
        // "beta" has no "2" in it, so this match on trader 2 comes from something other than the
        // name.
        assertEquals(listOf(b), plazaRows(rows, emptySet(), "2", PlazaSort.RETURN, false))
        assertEquals(listOf(c), plazaRows(rows, setOf(3), "", PlazaSort.RETURN, favOnly = true))
        assertEquals(ApplyAction.REAPPLY, applyAction(3))
        assertEquals(ApplyAction.APPLY, applyAction(9))

        // The word is shared mutable state, so it is set before the name checks. A default
        // nickname gives "Trader 42" from the word plus trader_id and ignores "x".
        TraderNames.word = "Trader"
        assertEquals("Trader 42", TraderNames.of(JsonObject(mapOf("nickname" to JsonPrimitive("x"), "nickname_default" to JsonPrimitive(true), "trader_id" to JsonPrimitive(42)))))
        assertEquals("Mia", TraderNames.of(JsonObject(mapOf("nickname" to JsonPrimitive("Mia"), "nickname_default" to JsonPrimitive(false), "trader_id" to JsonPrimitive(7)))))
        assertTrue(TradersPage(rows, 30, matched = 120).hasMore(TRADERS_PAGE))
        assertFalse(TradersPage(rows, 30).hasMore(3))

        val levels = listOf(TierLevel(2, "Gold", 5_000, 120, null), TierLevel(0, "Start", 0, 0, null), TierLevel(1, "Silver", 1_000, 50, null))
        // The levels are given as tiers 2, 0, 1 and must come out in the order 0, 1, 2.
        assertEquals(listOf(0, 1, 2), levels.sortedWith(TierLevelOrder()).map { it.tier })
    }
}
