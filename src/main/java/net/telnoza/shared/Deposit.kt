/*
 * Immutable deposit record holding its chain, token and amount, plus confirmations and the
 * required count.
 */
package net.telnoza.shared

data class Deposit(
    val id: Long,
    val chain: String,
    val token: String,
    val amount: Long,
    val state: Int,
    val confirmations: Int,
    val required: Int,
    val txHash: String,
    val createdAt: String,
)
