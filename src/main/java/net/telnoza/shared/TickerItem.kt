package net.telnoza.shared

/** A ticker-tape item: its text and whether it is a win. */
data class TickerItem(val text: String, val win: Boolean)
