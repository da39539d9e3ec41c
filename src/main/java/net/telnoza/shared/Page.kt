/*
 * One page of items plus a next cursor, where an empty cursor marks the last page.
 */
package net.telnoza.shared

data class Page<T>(
    val items: List<T>,
    val next: String,
) {
    val hasMore: Boolean get() = next.isNotEmpty()

    companion object {
        fun <T> empty(): Page<T> = Page(emptyList(), "")
    }
}
