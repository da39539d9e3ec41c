/*
 * Checks chart drawings from placement to storage: click-by-click placing, hit tests, rulers,
 * price snapping, and writing and parsing text, including the older trend format in Draw. Each
 * place call returns a PlaceStep whose pending drawing is fed into the next call. Between calls,
 * rubber moves the pending drawing's last point to follow the pointer, and the step holds a
 * finished drawing once all points are set.
 */
package net.telnoza.shared

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class DrawingsTest {
    private val a = Anchor(0, 0)
    private val b = Anchor(100, 100)
    private val c = Anchor(100, 140)
    /**
     * Maps each anchor's time and price straight to pixel x and y, so the click coordinates below
     * can be read as anchor values.
     */
    private val project = { d: Drawing -> d.pts.map { Px(it.t.toDouble(), it.p.toDouble()) } }
    private val noFib = { _: Double -> null as Double? }

    @Test fun `J10 place, hit, measure, save and load drawings`() {
        val hline = Drawings.place(DrawKind.HLine, null, a, "h1")
        assertEquals(PlaceStep(null, Drawings.fresh(DrawKind.HLine, listOf(a), "h1")), hline)

        // A channel takes three clicks: the first yields two copies of a, the second commits b and
        // adds another trailing copy to drag, and the third ends with points a, b, c and no
        // pending drawing.
        var step = Drawings.place(DrawKind.Channel, null, a, "c1")
        assertEquals(listOf(a, a), step.pending!!.pts)
        assertEquals(listOf(a, Anchor(50, 50)), Drawings.rubber(step.pending!!, Anchor(50, 50)).pts)
        step = Drawings.place(DrawKind.Channel, Drawings.rubber(step.pending!!, Anchor(50, 50)), b, "c1")
        assertEquals(listOf(a, b, b), step.pending!!.pts)
        step = Drawings.place(DrawKind.Channel, step.pending, c, "c1")
        val channel = step.finished!!
        assertEquals(listOf(a, b, c), channel.pts)
        assertNull(step.pending)

        val items = listOf(channel, hline.finished!!)
        assertEquals(DrawHit("h1", -1), Drawings.hit(items, null, 2.0, 1.0, 800.0, 400.0, project, noFib))
        // Once c1 is selected, the same click returns its point index 0, because anchor a projects
        // to (0, 0).
        assertEquals(DrawHit("c1", 0), Drawings.hit(items, "c1", 2.0, 1.0, 800.0, 400.0, project, noFib))
        assertEquals(DrawHit("c1", -1), Drawings.hit(items, null, 50.0, 90.0, 800.0, 400.0, project, noFib))

        val ruler = Drawings.fresh(DrawKind.Measure, listOf(Anchor(0, 100), Anchor(120_000, 110)), "m1")
        // Expected: a price change of 10, which is 10.0 percent of 100, 2 bars at 60_000 each, and
        // 120 for the 120_000 span.
        assertEquals(Measured(10, 10.0, 2, 120), Drawings.measure(ruler, listOf(0, 60_000, 120_000), 60_000))
        assertEquals("+10.00", Drawings.pct2(10.0))
        assertEquals(120L, Drawings.snap(Candle(100, 120, 90, 110), { it.toDouble() }, 118.0))

        val note = Drawings.fresh(DrawKind.Text, listOf(b), "t1").copy(text = "stop | here\nnow")
        var n = 0
        assertEquals(listOf(channel, note).map { it.copy(id = "") },
            Drawings.parse(Drawings.write(listOf(channel, note))) { "${n++}" }.map { it.copy(id = "") })

        val old = Draw.parse("0,100,60000,200;garbled;1,2")
        assertEquals(listOf(TrendLine(0, 100, 60_000, 200)), old)
        // Projects past the second point: a rise of 100 per 60_000 gives 300 at 120_000.
        assertEquals(300L, Draw.priceAt(old[0], 120_000))
        assertEquals(listOf(Anchor(0, 100), Anchor(60_000, 200)), Drawings.fromTrends(old) { "x" }.single().pts)
    }

    @Test fun `rows that do not parse are dropped and drags stay on the bar grid`() {
        val rows = "trend|ff2563eb|9|0|0:1,2:3|\nhline|ff|1|0|0:1,2:3|\nbogus|ff|1|0|0:1|\ntext|ff|1|0|0:1|zz"
        assertEquals(listOf(4), Drawings.parse(rows) { "id" }.map { it.width })
        // Shifting by 1.0 bar and 5 price units moves the anchor from 60_000 to the next bar time
        // 120_000 and its price to 105.
        assertEquals(listOf(Anchor(120_000, 105)), Drawings.moved(listOf(Anchor(60_000, 100)), 1.0, 5, listOf(0, 60_000, 120_000), 60_000))
        assertEquals(180_000L, Drawings.timeAt(listOf(0, 60_000), 3.0, 60_000))
        assertNull(Drawings.snap(Candle(100, 120, 90, 110), { it.toDouble() }, 200.0))
        assertEquals("2h 0m", Drawings.span(7_170))
        assertNull(Draw.priceAt(TrendLine(5, 1, 5, 2), 10))
    }
}
