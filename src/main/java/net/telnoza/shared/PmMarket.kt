package net.telnoza.shared

/**
 * A single prediction market, with its current quote and, once known,
 * its settlement.
 */
data class PmMarket(
    val id: Long,
    val title: String,
    val titleLang: String,
    val lang: String,
    // `null` when no translation status is available for this market.
    val translated: Boolean?,
    val rules: String,
    val rulesTranslated: Boolean = false,
    val outcomes: List<String>,
    val category: String,
    val closeAt: String,
    val extMarketId: Long,
    val status: Int,
    val resolution: Int,
    val quote: PmQuote,
    val minOrder: Long,
    val maxUser: Long,
    val pricing: Int,
    val resolvedOutcome: Int,
    val resolvedAt: String,
    // null when no settlement record is attached.
    val settlement: PmSettlement? = null,
    // Series identity; empty when the market has no series data.
    val series: String = "",
    val opensAt: String = "",
    // Reference and final readings; null when absent.
    val priceToBeat: Long? = null,
    val finalPrice: Long? = null,
    val strike: Long? = null,
)
