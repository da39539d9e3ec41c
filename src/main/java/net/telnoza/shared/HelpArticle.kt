package net.telnoza.shared

/** A help article: the raw markdown body plus its related rows. Pure data. */
data class HelpArticle(
    val kbId: String,
    val title: String,
    val bodyMd: String,
    val category: String,
    val updatedAt: String,
    val related: List<HelpRow>,
    val categoryTitle: String = "",
)
