package net.telnoza.shared

/** Shared TOTP logic. */
object TotpSecret {
    /** Group a raw base32 secret for display: strip whitespace, `size`-char blocks. */
    fun grouped(raw: String, size: Int = 4): String =
        raw.filterNot { it.isWhitespace() }.chunked(size).joinToString(" ")
}
