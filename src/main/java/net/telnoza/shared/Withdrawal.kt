/*
 * Holds one withdrawal as an immutable value, with reasonCode and reason defaulting to empty
 * strings when omitted.
 */
package net.telnoza.shared

data class Withdrawal(
    val id: Long,
    val amount: Long,
    val fee: Long,
    val state: Int,
    val chain: String,
    val riskCode: String,
    val address: String,
    val txHash: String,
    val createdAt: String,
    val reasonCode: String = "",
    val reason: String = "",
)
