package net.telnoza.shared

/**
 * A page of [Market] rows. When [lang] is set to something other than
 * English, a row whose [Market.translated] is false is shown in its original
 * text and marked as such.
 */
data class MarketsPage(
    val rows: List<Market>,
    val categories: List<String>,
    val total: Int,
    val priceAvailable: Boolean,
    val tradeAvailable: Boolean,
    /** Language the catalogue came back in, if any. */
    val lang: String? = null,
) {
    /** True when [row] should be marked as untranslated on this page. */
    fun showsOriginal(row: Market): Boolean =
        lang != null && lang != "en" && row.translated == false

    /**
     * Compares the catalogue language with uiLang. A null lang is passed on as an empty string.
     */
    fun localizedFor(uiLang: String): Boolean =
        langMatches(lang ?: "", uiLang)
}
