package net.telnoza.shared

/** Whether this user liked something, and its like count. */
data class PmLike(val liked: Boolean, val likes: Int)
