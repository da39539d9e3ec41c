package net.telnoza.shared

/**
 * A notice shown in the in-app banner, identified by [id].
 */
data class Banner(
    val id: String,
    val title: String,
    val body: String,
)
