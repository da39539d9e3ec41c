package net.telnoza.shared

/** Typed conversation errors — the client maps them to UI instead of generic failures. */
object ChatErrors {
    // Error codes the conversation endpoints return.
    const val CHAT_ENDED = "CHAT_ENDED"
    /**
     * Passed as the code to [isCode]; a Throwable that is not an ApiError never matches any of
     * them.
     */
    const val RATING_EXISTS = "RATING_EXISTS"
    const val RATING_NOT_ALLOWED = "RATING_NOT_ALLOWED"
    const val SUPPORT_RATE_LIMIT = "SUPPORT_RATE_LIMIT"

    /** True when an endpoint answered 404/405/501, i.e. chat is not available. */
    fun chatUnavailable(t: Throwable): Boolean = t is ApiError && t.status in setOf(404, 405, 501)

    /** True when the failure is an [ApiError] with the given error code. */
    fun isCode(t: Throwable, code: String) = (t as? ApiError)?.code == code
}
