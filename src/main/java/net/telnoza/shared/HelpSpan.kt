package net.telnoza.shared

/** A run of inline text, optionally bold. */
data class HelpSpan(val text: String, val bold: Boolean)
