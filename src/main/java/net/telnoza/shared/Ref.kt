package net.telnoza.shared

/**
 * Referral code handling: a `ref` taken from a link is stored and used while it is
 * within 30 days of being saved.
 */
object Ref {
    const val KEEP_DAYS = 30
    /**
     * 30 days is 2,592,000,000 ms, past Int range, so the product must be Long.
     */
    private const val KEEP_MS = KEEP_DAYS * 24L * 60 * 60 * 1000

    /** 2–32 characters of `[A-Za-z0-9_-]`. */
    fun valid(code: String): Boolean =
        code.length in 2..32 &&
            code.all { it in 'A'..'Z' || it in 'a'..'z' || it in '0'..'9' || it == '_' || it == '-' }

    /** The `ref` from a link's query, or null when absent or malformed. */
    fun fromLink(link: String): String? {
        val q = link.substringAfter('?', "").substringBefore('#')
        if (q.isEmpty()) return null
        for (part in q.split('&')) {
            val k = part.substringBefore('=')
            // Only the first ref key is used. A bare "ref" yields an empty string, which fails
            // valid. The value is not URL-decoded.
            if (k == "ref") return part.substringAfter('=', "").takeIf(::valid)
        }
        return null
    }

    /**
     * The stored code while it is valid and within KEEP_DAYS of [savedAtMs], or null.
     * A missing save time (0) also gives null.
     */
    fun current(code: String, savedAtMs: Long, nowMs: Long): String? {
        if (code.isEmpty() || savedAtMs <= 0L) return null
        if (!valid(code)) return null
        val age = nowMs - savedAtMs
        // A save time after nowMs gives a negative age and returns null.
        return if (age in 0..KEEP_MS) code else null
    }

    /** Returns the code to store now if it is valid, or null to keep the stored one. */
    fun keep(code: String): String? = code.takeIf(::valid)
}
