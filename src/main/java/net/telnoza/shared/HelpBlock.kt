package net.telnoza.shared

/** A rendered markdown block: a paragraph, heading or bullet item made of inline spans. */
data class HelpBlock(val bullet: Boolean, val spans: List<HelpSpan>) {
    /** The block's text with all formatting dropped. */
    val plain: String get() = spans.joinToString("") { it.text }
}
