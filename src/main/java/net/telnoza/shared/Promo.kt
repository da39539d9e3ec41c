/*
 * Carries a promo's kind, while symbol, returnBp and title default to empty or zero.
 */
package net.telnoza.shared

data class Promo(
    val kind: String,
    val symbol: String = "",
    val returnBp: Int = 0,
    val title: String = "",
)
