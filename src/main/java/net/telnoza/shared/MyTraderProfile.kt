/*
 * Immutable snapshot of a trader's bio, chosen tags and editing limits.
 */
package net.telnoza.shared

data class MyTraderProfile(
    val bio: String,
    val tags: List<TraderTag>,
    val availableTags: List<TraderTag>,
    val maxTags: Int,
    val maxBioChars: Int,
    val minCopy: Long,
    val traderId: Long? = null,
)
