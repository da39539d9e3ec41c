package net.telnoza.shared

/** One help search/browse row. Pure data. */
data class HelpRow(
    val kbId: String,
    val title: String,
    val snippet: String,
    val category: String,
    val updatedAt: String,
    val categoryTitle: String = "",
)
