/*
 * Checks chart overlay specs, which are saved as text and decoded into IndSpec lists, and the
 * indicator maths they drive on small hand-made inputs.
 */
package net.telnoza.shared

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue

class IndicatorsTest {
    private val bars = listOf(1L, 2, 3, 4, 5).map { Candle(it, it + 1, it - 1, it) }

    @Test fun `J9 saved overlays decode, compute and encode back`() {
        // Specs are separated by |, and a leading - switches one off. Parameters are key=value
        // pairs after a colon, with c holding a colour. Encoding writes the numbers back as
        // doubles.
        val saved = "MA:n=3|-BOLL:n=3,k=2|RSI:n=2,c=FF112233"
        val specs = Ind.decode(saved)!!
        assertEquals(listOf(true, false, true), specs.map { it.on })
        assertEquals("MA:n=3.0|-BOLL:n=3.0,k=2.0|RSI:n=2.0,c=FF112233", Ind.encode(specs))
        assertEquals(specs, Ind.decode(Ind.encode(specs)))

        assertEquals(listOf(null, null, 2.0, 3.0, 4.0), Ind.compute(specs[0], bars).single().values)
        val boll = Ind.compute(specs[1], bars)
        assertEquals(listOf("UP", "MB", "DN"), boll.map { it.name })
        // The upper band is the mean 2 of closes 1, 2, 3 plus 2 times their population deviation
        // sqrt(2/3).
        assertEquals(2.0 + 2 * Math.sqrt(2.0 / 3), boll[0].values[2]!!, 1e-9)
        val rsi = Ind.compute(specs[2], bars).single()
        assertEquals(listOf(null, null, 100.0, 100.0, 100.0), rsi.values)
        assertEquals(0xFF112233, rsi.color)
        assertEquals("BOLL 3 2", Ind.label(specs[1]))
        assertEquals(Ind.PALETTE[1], Ind.fresh(IndKind.MA, Ind.DEFAULT_MAIN.take(1)).color(0))
    }

    @Test fun `indicator rules hold at their edges`() {
        // One unknown kind or non-numeric parameter rejects the whole string with null.
        assertNull(Ind.decode("MA:n=7|XX:n=1"))
        assertNull(Ind.decode("MA:n=seven"))
        assertEquals(emptyList(), Ind.decode(Ind.NONE))
        assertEquals(listOf(null, null, 2.0, 3.0, 4.0), Indicators.ema(listOf(1, 2, 3, 4, 5), 3))
        // With period 2, steady gains give 100, and the drop from 3 to 2 brings it to 50.
        assertEquals(listOf(null, null, 100.0, 50.0), Indicators.rsi(listOf(1, 2, 3, 2), 2))
        assertEquals(listOf(null, null, 2.0, null, 4.0), Indicators.sma(listOf(1, 2, 3, null, 7), 3))
        assertEquals(listOf(null, 2.0, 2.0), Indicators.atr(listOf(Candle(1, 3, 1, 2), Candle(2, 4, 2, 3), Candle(3, 5, 3, 4)), 2))
        assertEquals(50.0, Indicators.kdj(List(3) { Candle(5, 5, 5, 5) }, 3).k[2])
        assertEquals(1, Indicators.crossAt(listOf(1.0, 3.0), listOf(2.0, 2.0), 1))
        assertEquals(-1, Indicators.crossAt(listOf(3.0, 1.0), listOf(2.0, 2.0), 1))
        assertEquals(listOf(null, 1.0, 1.0), Indicators.sar(listOf(Candle(2, 3, 1, 2), Candle(3, 4, 2, 3), Candle(4, 5, 3, 4))))
        // A fast period longer than the slow one is refused.
        assertFailsWith<IllegalArgumentException> { Indicators.macd(listOf(1, 2, 3), fast = 26, slow = 12) }
        assertTrue(Ind.compute(IndSpec(IndKind.MACD), bars).all { s -> s.values.all { it == null } })
    }
}
