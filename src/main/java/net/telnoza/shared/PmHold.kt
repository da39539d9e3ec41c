package net.telnoza.shared

/** How much you hold of ONE outcome of a market. */
data class PmHold(val outcome: Int, val shares: Long)
