/*
 * Checks the shared text helpers for money, stakes, dates, win feeds, tier progress and small
 * labels, first on ordinary input and then on malformed input and rounding carries. Money amounts
 * here are whole millionths of a dollar, so 1_234_567_890 reads as $1,234.57. Percentages come in
 * hundredths of a percent, so -50 reads as −0.50%.
 */
package net.telnoza.shared

import java.util.Locale
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class FormatTest {
    private val levels = listOf(TierLevel(0, "Start", 0, 0, "2026-01-01"), TierLevel(1, "Silver", 1_000, 50, "2026-02-01"), TierLevel(2, "Gold", 5_000, 120, null))
    private val tier = Tier(1, "Silver", 50, "deposit", "net", 3_000, 2, 5_000, 1_800, false, true, levels)

    @Test fun `J14 money, stakes, dates, winners, tiers and small texts`() {
        assertEquals("$1,234.57", Money.usd(1_234_567_890))
        assertEquals(1_234_500_000, Money.parseAmount("1,234.5"))
        assertEquals("1,234.57", Money.price(123_456_789, 5))
        assertEquals("$12.3M", Fmt.usdBig(12_345_000_000_000))
        // The multiplier is in ten-thousandths: 12_345 renders as 1.23×.
        assertEquals("1.23×", Fmt.multiplier(12_345))
        assertEquals("−0.50%", Fmt.pctSigned2(-50))

        assertEquals(500_000, Stake.parse(".5"))
        assertEquals("2", Stake.text(1_995_000))
        assertEquals(10_000_000, Stake.step(12_000_000, up = false, min = 5_000_000))
        // Ten percent of 123.456789 dollars is 12.3456789, and the expected 12_340_000 keeps only
        // whole cents, dropping the rest.
        assertEquals(12_340_000, Stake.pct(123_456_789, 10))
        // A return of 18_000 per 10_000 on a 10-dollar stake pays 18 dollars, so the net shown is
        // +$8.00.
        assertEquals("+$8.00", Stake.netText(10_000_000, 18_000))
        assertEquals(Stake.Block.NotEnough, Stake.block(10_000_000, 5_000_000, 9_000_000))

        assertEquals("3/7/26", DateFmt.shortDate("2026-03-07", Locale.US))
        assertEquals("7 Mar 2026", DateFmt.longDate("2026-03-07", Locale.UK))

        val side = { _: Int, _: Int -> "" }
        // Placeholders {u}, {s}, {r} and {p} are filled from the win: 8_000 becomes +80% and
        // 12_345_678 becomes 12.35U, while the side callback supplies an empty string.
        assertEquals("an*** +80% 12.35U", Wins.line(Win(Wins.KIND_BINARY, "an***", 0, SIDE_UP, 8_000, 12_345_678), "{u} {s} +{r} {p}", "", side))
        assertEquals("bo won 2U on Rain? · Yes", Wins.line(Win(Wins.KIND_PM, "bo", profit = 2_000_000, title = "Rain?", outcomeLabel = "Yes"), "", "{u} won {p} on {o}", side))
        assertEquals("|\u3000a\u3000\u3000\u3000\u3000|\u3000p\u3000\u3000\u3000\u3000", Wins.plain(Wins.mix(listOf("a"), listOf("p", "p"), 3)))

        assertEquals(0.75, TierText.fill(tier))
        // When nextTier is changed to 3, the expected remainder becomes 2_000, which is the
        // level's 5_000 minus 3_000, instead of 1_800.
        assertEquals(TierText.Note.Left(1_800), TierText.note(tier, levels[2]))
        assertEquals(listOf(TierText.State.DONE, TierText.State.NOW, TierText.State.TODO), levels.map { TierText.state(tier, it) })
        assertEquals("12.5%", TierText.pct(1_250))
        assertEquals(TierText.Basis.NET_DEPOSIT, TierText.basis(tier))

        assertEquals("gün Saat", PmText.label("{n} gün  Saat"))
        assertEquals("JBSW Y3DP EHPK 3PXP", TotpSecret.grouped("JBSW Y3DP EHPK3PXP"))
        assertTrue(QuickCard.hidden(session = false, account = null, local = true))
        assertEquals(SessionText.Ago.Hours(2), SessionText.ago(90))
        assertEquals(SessionText.Kind.PHONE, SessionText.deviceKind("iPhone 15"))
    }

    @Test fun `parsers refuse malformed input and rounding carries`() {
        // 999_995 millionths rounds up to a whole cent and carries into the dollar.
        assertEquals("$1.00", Money.usd(999_995))
        assertNull(Money.parseAmount("1,23.4"))
        assertNull(Money.parsePrice("1.2.3", 2))
        // A Unicode minus sign is accepted, and with two decimals −29.67 becomes the integer
        // -2_967.
        assertEquals(-2_967, Money.parsePrice("−29.67", 2))
        assertEquals("5.05", Money.payExact(10_505))
        assertNull(Stake.parse("100,000,001"))
        assertNull(Stake.parse("12a"))
        // Seven decimals round half up to six: 1.2345675 becomes 1_234_568.
        assertEquals(1_234_568, Stake.parse("1.2345675"))
        // Stepping down below the minimum stays at the minimum of 5_000_000.
        assertEquals(5_000_000, Stake.step(2_000_000, up = false, min = 5_000_000))
        assertEquals("", DateFmt.shortDate("2026-13-07", Locale.US))
        assertEquals("", Stake.text(0))
        assertNull(Wins.line(Win("other", "x"), "{u}", "{u}", { _, _ -> "" }))
        assertNull(Wins.maxReturnBp(listOf(9_000, 10_000)))
        assertNull(Wins.promoLine(Promo("range", "BTC", 0), "", "{s} {r}", ""))
        assertEquals(1.0, TierText.fill(tier.copy(maxTier = true)))
        assertEquals(TierText.Note.NotReached, TierText.note(tier.copy(autoUpgrade = false), levels[2]))
        assertEquals(TierText.Note.Left(2_000), TierText.note(tier.copy(nextTier = 3), levels[2]))
        assertEquals("12.05%", TierText.pct(1_205))
        assertFalse(QuickCard.hidden(session = false, account = false, local = true))
        // A negative age is treated as just now.
        assertEquals(SessionText.Ago.JustNow, SessionText.ago(-3))
        assertEquals("Unknown", SessionText.deviceName("?", "Unknown"))
    }
}
