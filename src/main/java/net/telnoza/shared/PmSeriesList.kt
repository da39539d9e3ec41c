/*
 * Pairs a list of prediction-market series with its at and lang strings.
 */
package net.telnoza.shared

data class PmSeriesList(
    val at: String,
    val lang: String,
    val rows: List<PmSeries>,
)
