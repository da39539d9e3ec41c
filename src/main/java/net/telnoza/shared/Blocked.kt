package net.telnoza.shared

/**
 * Decides which caught error carries a user-facing block message, and what that message is.
 */
object Blocked {
    const val UPSTREAM = "UPSTREAM_ACCOUNT"

    /** The human-readable block message, or null when the error carries no user-facing block.
     *  [upstream], when given, maps an upstream account block (by its non-blank account id, or null)
     *  to the message. */
    fun reason(e: Throwable?, upstream: ((String?) -> String?)? = null): String? = when {
        // A null error also yields null.
        e !is ApiError -> null
        // A 401 is not treated as an account block.
        e.status == 401 -> null
        // Without [upstream], this code falls through to the error's own message; a blank account
        // id reaches the mapper as null.
        e.code == UPSTREAM && upstream != null ->
            upstream(e.details["account_id"]?.takeIf { !it.isBlank() })
        else -> e.message
    }
}
