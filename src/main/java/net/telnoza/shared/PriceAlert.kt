/*
 * Holds one price alert, which counts as fired once firedAt is non-empty.
 */
package net.telnoza.shared

data class PriceAlert(
    val id: String, val dir: Int, val priceRaw: Long,
    val outcome: Int, val firedAt: String,
) { val fired: Boolean get() = firedAt.isNotEmpty() }
