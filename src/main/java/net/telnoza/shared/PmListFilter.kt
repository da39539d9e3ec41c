package net.telnoza.shared

/**
 * The visible slice of the market list: one category (empty means all),
 * narrowed by a case-insensitive title search.
 */
object PmListFilter {
    /**
     * Category must match exactly; only the title search ignores case and surrounding spaces.
     */
    fun matches(m: PmMarket, category: String, query: String): Boolean =
        (category.isEmpty() || m.category == category) &&
            (query.isBlank() || m.title.contains(query.trim(), ignoreCase = true))
}
