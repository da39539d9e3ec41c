/*
 * Checks prediction-market helpers: share and fee maths, valuing a held position, sorting and
 * paging rounds, close-time and buy-window states, card labels, filters, settlement sources, and
 * which external markets are still unmirrored. Prices and fees are in basis points. The quote
 * fixture buys the first outcome at 6_000 and sells it at 5_900, with a fee of 200.
 */
package net.telnoza.shared

import java.time.ZoneOffset
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class PredictionTest {
    private val now = 1_796_860_800_000
    private val quote = PmQuote(listOf(6_000, 4_100), 5_950, "", false, true, 200, listOf(5_900, 4_000), true, "", "2026-12-10T01:00:00Z", 100)
    private fun market(id: Long, closeAt: String, strike: Long? = null, status: Int = 0, ext: Long = 0) = PmMarket(
        id, "BTC above $strike", "en", "en", true, "", outcomes = listOf("Yes", "No"), category = "crypto", closeAt = closeAt,
        extMarketId = ext, status = status, resolution = 0, quote = quote, minOrder = 1_000_000, maxUser = 0, pricing = 1,
        resolvedOutcome = -1, resolvedAt = "", series = "btc-above", strike = strike,
    )
    private val labels = PmCardStatus.Labels("Settled", "Void", "Paused", "Closed", "Updating")

    @Test fun `J16 buy, hold and sell shares, and order, page and label rounds`() {
        // 10_000_000 at 6_000 of 10_000 buys 16_666_666 shares, with the fraction dropped; the 200
        // fee adds 2 percent, for a total of 10_200_000.
        val shares = Pm.shares(10_000_000, quote.buyBp[0])
        assertEquals(16_666_666, shares)
        assertEquals(10_200_000, Pm.total(10_000_000, quote.feeBp))
        val pos = PmPosition(1, 7, 0, shares, 10_000_000, 200_000, 6_000, 0, 0, "", "", 0, 0, "BTC", "Yes", false)
        // Shares at the 5_900 sell price are worth 9_833_332, less a 2 percent sell fee rounded up
        // to 196_667, giving 9_636_665; against the 10_200_000 paid, that is -563_335.
        assertEquals(9_636_665L to -563_335L, Pm.holdingValue(pos, quote))

        val m1 = market(1, "2026-12-10T01:00:00Z", 105_000)
        val m2 = market(2, "2026-12-10T01:00:00Z", 100_000)
        val m3 = market(3, "2026-12-09T23:00:00Z", 95_000)
        val m4 = market(4, "2026-12-10T02:00:00Z")
        // The expected order puts equal close times by strike, 100_000 before 105_000, then the
        // later round, and the round that closed before now last.
        assertEquals(listOf(2L, 1L, 4L, 3L), PmRounds.sorted(listOf(m4, m3, m1, m2), now).map { it.id })
        assertEquals(PmRounds.State.Closed, PmRounds.state(m3, now))
        assertEquals(PmRounds.State.Upcoming, PmRounds.state(m4.copy(opensAt = "2026-12-10T01:00:00Z"), now))
        assertEquals("12/10 00:00 – 12/10 01:00", PmRounds.span(m1.copy(opensAt = "2026-12-10T00:00:00Z"), ZoneOffset.UTC))
        assertEquals(20, PmRounds.olderOffset(0, 20, 45, 20))
        assertEquals(listOf(1L, 2L), PmRounds.merge(listOf(m1, m2), listOf(m1.copy(title = "new"))).map { it.id })

        assertEquals(PmEta.At(m1.closeAt), PmEta.of(m1.closeAt, 0, now))
        assertEquals(PmBuyWindow.Until(quote.buyUntil), PmBuyWindow.of(m1, now))
        assertEquals("Settled · Yes", PmCardStatus.cardText(m1.copy(status = 3, resolvedOutcome = 0), labels))
        // The query is matched after trimming and ignoring case.
        assertTrue(PmListFilter.matches(m1, "crypto", " btc "))
        assertEquals(PmSettlement.Stage.SourceProposed, PmSettlement("source_proposed", "proposed", "https://polymarket.com/event/x").kind)
        // Market 10 is already mirrored through m1's extMarketId, so only 11 is left.
        assertEquals(listOf(11L), Mirrored.unmirrored(listOf(mkt(10), mkt(11)), listOf(m1.copy(extMarketId = 10))).map { it.id })
        assertTrue(PmMarketPage(listOf(m1), 3, 1, 1).hasMore)
        assertTrue(MarketsPage(listOf(mkt(10)), emptyList(), 1, true, true, "zh-TW").showsOriginal(mkt(10).copy(translated = false)))
        assertTrue(CategoryList("zh_Hant_TW", emptyList()).matches("zh-Hant"))
    }

    private fun mkt(id: Long) = Market(id, "Rain?", "weather", 0, "Open", true, "", 0, 0, "", "", 5_000, true)

    @Test fun `rounds, windows and settlement sources at their edges`() {
        assertEquals(0L, Pm.fee(0, 200))
        // Fees round up, so even 1 at rate 1 costs 1.
        assertEquals(1L, Pm.fee(1, 1))
        // A 20_000 fee rate on 100 gives 100, not 200.
        assertEquals(100L, Pm.sellFee(100, 20_000))
        assertNull(Pm.holdingValue(PmPosition(1, 7, 1, 5, 5, 0, 1, 0, 0, "", "", 0, 0, "", "", false), quote.copy(sellBp = listOf(5_900))))
        assertNull(PmRounds.olderOffset(40, 5, 45, 20))
        assertNull(PmRounds.olderOffset(0, 19, -1, 20))
        // A date-only close already past reads Awaiting, and the current day's date still reads
        // At. Status 2 reads Awaiting even for a future time.
        assertEquals(PmEta.Awaiting, PmEta.of("2026-12-09", 0, now, ZoneOffset.UTC))
        assertEquals(PmEta.At("2026-12-10"), PmEta.of("2026-12-10", 0, now, ZoneOffset.UTC))
        assertEquals(PmEta.Awaiting, PmEta.of("2027-01-01T00:00:00Z", 2, now))
        assertEquals(PmEta.NoDate, PmEta.of(" ", 0, now))
        // A buy deadline already passed closes the window, an unparsable one leaves it open, and
        // status 1 means not trading.
        assertEquals(PmBuyWindow.Closed, PmBuyWindow.of(0, true, "2026-12-09T23:59:59Z", now))
        assertEquals(PmBuyWindow.Open, PmBuyWindow.of(0, true, "soon", now))
        assertEquals(PmBuyWindow.NotTrading, PmBuyWindow.of(1, true, "", now))
        assertEquals("Closed", PmCardStatus.text(0, -1, emptyList(), stale = false, open = false, labels))
        assertEquals("Settled", PmCardStatus.text(3, 1, listOf("Yes"), stale = false, open = true, labels))
        // An unknown stage is not from the source, and a shot path naming market x is refused
        // while one naming market 7 is kept.
        val s = PmSettlement("odd", "", "https://polymarket.com/a b", "/v1/public/pm/markets/x/source-shot")
        assertFalse(s.fromSource)
        assertNull(s.safeShotPath)
        assertEquals("/v1/public/pm/markets/7/source-shot", s.copy(shotUrl = "/v1/public/pm/markets/7/source-shot").safeShotPath)
        assertEquals(listOf(1L, 2L), Mirrored.keep(listOf(1, 2), listOf(0, -1)))
        assertFalse(langMatches("zh-TW", ""))
        assertFalse(langMatches("zh-Hant", "zh-Hans"))
    }
}
