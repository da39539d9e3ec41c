package net.telnoza.shared

/** Accumulated tickets for the pane, with the count of rows served so far. */
data class TicketList(val rows: List<Ticket> = emptyList(), val served: Int = 0, val hasMore: Boolean = false) {
    /** Fold the next page in, advancing `served` by the page's row count —
     *  the same no matter how many rows the dedupe keeps. */
    operator fun plus(page: TicketPage): TicketList = TicketList(
        rows = (rows + page.rows).distinctBy { it.id },
        served = served + page.rows.size,
        hasMore = page.hasMore,
    )
    companion object {
        // Starting from an empty list, served equals the page's row count, e.g. 50 for a page of
        // 50 rows, even if duplicates drop.
        fun of(page: TicketPage): TicketList = TicketList() + page
    }
}
