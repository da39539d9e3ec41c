package net.telnoza.shared

/** Chart-type helpers shared by the candlestick renderers. */
object Charts {
    /** The Heikin-Ashi transform of an OHLC series: the first candle's open is (o+c)/2, every
     *  later open is (previous open + previous close) / 2, and the close is the OHLC average. */
    fun heikinAshi(bars: List<Candle>): List<Candle> {
        // Null marks the first bar, which seeds its open from its own o and c; pc is read only
        // after po is set.
        var po: Double? = null
        var pc = 0.0
        return bars.map { b ->
            val c = (b.o + b.h + b.l + b.c) / 4.0
            val o = po?.let { (it + pc) / 2.0 } ?: ((b.o + b.c) / 2.0)
            po = o; pc = c
            // High and low stretch to cover the smoothed open and close; toLong truncates the
            // fractions.
            Candle(o.toLong(), maxOf(b.h.toDouble(), o, c).toLong(), minOf(b.l.toDouble(), o, c).toLong(), c.toLong())
        }
    }

    // The candles to draw for a chart type, and how their bodies are rendered.
    fun bodies(type: ChartType, bars: List<Candle>): List<Candle> =
        if (type == ChartType.HeikinAshi) heikinAshi(bars) else bars
    fun lineOnly(type: ChartType) = type == ChartType.Line || type == ChartType.Area
    fun hollowUp(type: ChartType) = type == ChartType.Hollow
    fun hasBody(type: ChartType) = type != ChartType.Bar && !lineOnly(type)
}
