package net.telnoza.shared

/**
 * Parsed sessions envelope — platform-free. [currentKnown] tells whether the caller's own
 * session is known to be one of [rows].
 */
data class SessionPage(
    val rows: List<SessionRow>,
    val currentKnown: Boolean,
)
