package net.telnoza.shared

/** One page of the alert list. */
data class AlertPage(
    val rows: List<PriceAlert>,
    val perMarket: Int,
    val total: Int,
    val days: Int,
) {
    /** Alerts on this page that have not fired yet. */
    val live: Int get() = rows.count { !it.fired }
}
