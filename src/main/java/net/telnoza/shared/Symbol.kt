package net.telnoza.shared

/**
 * A data class, so equality compares every field, slotMode included.
 */
data class Symbol(
    val id: Int,
    val code: String,
    val scale: Int,
    val lastPrice: Long,
    val changeBp: Int,
    // False when there is no day change to show.
    val changeAvailable: Boolean,
    // The chart-tab mode; defaults to 1.
    val slotMode: Int = 1,
)
