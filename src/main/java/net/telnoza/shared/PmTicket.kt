package net.telnoza.shared

/**
 * PM ticket entry values.
 */
object PmTicket {
    /** Stake presets. */
    val PRESETS: List<Int> = listOf(10, 50, 100)

    /** Initial stake field value. */
    const val DEFAULT_TEXT: String = "10"
}
