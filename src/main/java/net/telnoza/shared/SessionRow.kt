package net.telnoza.shared

/**
 * One active trust row — platform-free. Timestamps are raw server strings; relative-time
 * phrasing is the UI's job (see [SessionText]).
 */
data class SessionRow(
    val id: String,
    val device: String,
    val ip: String,
    val createdAt: String,
    val lastSeen: String,
    val current: Boolean,
)
