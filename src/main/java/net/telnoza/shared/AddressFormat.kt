package net.telnoza.shared

/**
 * Client-side sanity check for a payout address. It only catches obvious typos;
 * an empty address and unknown chains pass.
 */
object AddressFormat {
    private val evm = setOf("ethereum", "arbitrum one", "polygon", "base", "bnb chain")
    private val tronRe = Regex("^T[1-9A-HJ-NP-Za-km-z]{33}$")
    private val evmRe = Regex("^0x[0-9a-fA-F]{40}$")

    fun ok(chain: String, address: String): Boolean {
        val a = address.trim()
        // A blank address counts as valid. This only flags malformed text, not a missing one.
        if (a.isEmpty()) return true
        // The chain name is trimmed and lowercased first, so " Tron " and "BASE" are still
        // checked.
        return when (val c = chain.trim().lowercase()) {
            "tron" -> tronRe.matches(a)
            in evm -> evmRe.matches(a)
            else -> true // unknown chains are not checked here
        }
    }
}
