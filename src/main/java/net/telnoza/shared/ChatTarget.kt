package net.telnoza.shared

/** Where a safe chat link leads. */
sealed interface ChatTarget {
    /** Navigate to [dest]. */
    data class Go(val dest: Dest) : ChatTarget
}
