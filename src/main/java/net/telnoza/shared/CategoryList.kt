package net.telnoza.shared

/**
 * A language-tagged category list. [matches] compares its [lang] tag against the user's UI language.
 */
data class CategoryList(val lang: String, val items: List<Category>) {
    /** True iff this list's language tag matches the user's [uiLang]. */
    fun matches(uiLang: String): Boolean = langMatches(lang, uiLang)

    /**
     * This is a shared instance. Because this is a data class, another untagged empty list
     * compares equal to it.
     */
    companion object {
        /** An untagged, empty list. */
        val EMPTY = CategoryList("", emptyList())
    }
}
