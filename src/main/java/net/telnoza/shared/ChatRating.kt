package net.telnoza.shared

/**
 * Pure predicates the CSAT card reads: pick 1..5, comment ≤ 200.
 */
object ChatRating {
    const val COMMENT_MAX = 200

    /**
     * Only when rated_score == 0 AND
     * (status resolved OR state ended).
     */
    fun canRate(t: TicketDetail): Boolean =
        t.ratedScore == 0 && (t.status == 5 || ChatState.of(t.state) == ChatState.Ended)

    /**
     * 0 is excluded because canRate reads ratedScore 0 as not yet rated.
     */
    fun validScore(score: Int): Boolean = score in 1..5
}
