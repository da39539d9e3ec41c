package net.telnoza.shared

/**
 * A descriptor tag: a code and its display name.
 */
data class TraderTag(
    val code: String,
    val name: String,
)
