package net.telnoza.shared

/** One historical point: a timestamp in milliseconds and the YES-side value in basis points. */
data class HistPoint(
    val atMs: Long,
    val yesBp: Int,
)
