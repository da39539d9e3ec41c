package net.telnoza.shared

/** A post on a market's discussion board. */
data class PmPost(
    val id: Long,
    val marketId: Long,
    val parentId: Long,       // 0 = top-level post
    val author: String,
    val hold: PmHold?,
    val body: String,
    val status: Int,          // 1 = under review
    val likes: Int,
    val replies: Int,
    val liked: Boolean,
    val mine: Boolean,
    val createdAt: String,
) {
    /**
     * Any parent id other than 0, negative included, marks a reply.
     */
    val isReply: Boolean get() = parentId != 0L
    /**
     * Only status 1 counts; every other value reads as not under review.
     */
    val underReview: Boolean get() = status == 1
}
