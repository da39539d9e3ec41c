package net.telnoza.shared

/** One page of feed items with the unread count and the cursor of the next page. */
data class FeedPage(val items: List<FeedItem>, val unread: Int, val next: String = "")
