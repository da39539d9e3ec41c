package net.telnoza.shared

/** One OHLC candle: open, high, low and close prices. */
data class Candle(val o: Long, val h: Long, val l: Long, val c: Long)
