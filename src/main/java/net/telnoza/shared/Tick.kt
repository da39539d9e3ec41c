package net.telnoza.shared

/** A price with its timestamp. */
data class Tick(
    val price: Long,
    val at: String,
)
