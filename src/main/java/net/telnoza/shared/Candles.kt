package net.telnoza.shared

import java.util.Locale

/** The chart's client-side LIVE tape width: 5s buckets × 120 = 10m. */
const val LIVE_BARS: Int = 120

/**
 * The on-screen interval label: the wire, upper-cased when it ends in `h`, `d` or `w`.
 * A null wire returns null.
 */
val Interval.shown: String? get() = wire?.let { w -> if (w.endsWith("h") || w.endsWith("d") || w.endsWith("w")) w.uppercase(Locale.ROOT) else w }
