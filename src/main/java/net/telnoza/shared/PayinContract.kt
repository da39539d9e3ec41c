package net.telnoza.shared

/**
 * The token contract details for one chain.
 */
data class PayinContract(
    val tokenContract: String = "",
    val tokenName: String = "",
    val contractUrl: String = "",
    val tokenSymbol: String = "",
)
