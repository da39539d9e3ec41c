package net.telnoza.shared

/** One point of a cumulative return curve: the day, the return in basis points and the P&L. */
data class CurvePoint(val day: String, val returnBp: Int, val pnl: Long)
