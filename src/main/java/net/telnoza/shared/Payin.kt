/*
 * Holds one payin as an immutable value: its status, token, chain and amounts, plus optional
 * deposit, timing and contract details.
 */
package net.telnoza.shared

/**
 * Every field after fee has a default, so a payin can be built from id through fee alone, and
 * equality and copy cover all of its fields.
 */
data class Payin(
    val id: String,
    val status: Int,
    val token: String,
    val chain: String,
    val amount: Long,
    val pay: Long,
    val fee: Long,
    val address: String = "",
    val network: String = "",
    val expireAt: String = "",
    val createdAt: String = "",
    val credited: Long = 0,
    val creditedAt: String = "",
    val lateOk: Boolean = false,
    val sandbox: Boolean = false,
    val duplicate: Boolean = false,
    val contract: PayinContract = PayinContract(),
    /** The deposit asset's decimals, when known. */
    val tokenDecimals: Int? = null,
    val depositMode: String = "",
    val baseAmount: Long = 0,
)
