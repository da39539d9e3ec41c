package net.telnoza.shared

/** The six chart types a price chart can be drawn as. */
enum class ChartType { Candle, Hollow, Bar, HeikinAshi, Line, Area }
