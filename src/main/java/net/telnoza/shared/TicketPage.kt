package net.telnoza.shared

/** One page of the ticket list — the window, and how much of the filtered set sits beyond it. */
data class TicketPage(
    val rows: List<Ticket>,
    /** Rows matching the filter, or negative when not counted. */
    val matched: Int,
    /** The window position this page starts at. */
    val offset: Int,
    val limit: Int,
) {
    /** A next page exists. Counted: anything past this window. Not counted: this page made a
        whole limit, so assume more; an empty page stops it. */
    val hasMore: Boolean get() = when {
        // An empty page stops paging even when matched counts rows beyond it.
        rows.isEmpty() -> false
        // Matched 120, offset 100, 20 rows: 120 > 120 fails, so there is no next page.
        matched >= 0 -> matched > offset + rows.size
        else -> rows.size >= limit
    }

    companion object {
        /** A list already held whole — never reported as more. */
        fun whole(rows: List<Ticket>, limit: Int = 50) = TicketPage(rows, rows.size, 0, limit)
        /** An empty page that keeps the window where it was, so nothing beyond it is claimed. */
        fun empty(offset: Int, limit: Int = 50) = TicketPage(emptyList(), offset, offset, limit)
    }
}
