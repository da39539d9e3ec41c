/*
 * Holds an order placement's result; duplicate defaults to false.
 */
package net.telnoza.shared

data class Placed(
    val orderId: Long,
    val entryPrice: Long,
    val amount: Long,
    val payoutBp: Int,
    val copied: Int,
    val notice: String,
    val duplicate: Boolean = false,
)
