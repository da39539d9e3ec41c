package net.telnoza.shared

/**
 * Safe in-chat action links. Conservative by design: ONLY our own `pt://`
 * deep-links that map to a current [ChatTarget]. Any URL (and any deep link
 * route we don't know) is rejected. Server action links ([ChatAction]
 * type=open) are validated through [parse].
 */
object ChatLink {
    /** The destination routes we allow in chat, keyed by our own command id. */
    val ALLOWED: Map<String, Dest> = linkedMapOf(
        "funds" to Dest.Funds,
        "history" to Dest.History,
        "portfolio" to Dest.Portfolio,
        "activity" to Dest.Activity,
        "copies" to Dest.Copies,
        "help" to Dest.Help,
        "me" to Dest.Me,
        "settings" to Dest.Settings,
    )

    /**
     * Parse [raw] into a [ChatTarget] ONLY if it is an allow-listed internal
     * `pt://<route>` deep link. Returns null for anything else (http/https,
     * unknown routes, malformed).
     */
    fun parse(raw: String?): ChatTarget? {
        // A null input becomes empty, which then fails the separator check.
        val s = raw?.trim().orEmpty()
        // Must be exactly our scheme; reject any other scheme outright.
        val sep = s.indexOf("://")
        // Rejects input with no "://" and input with an empty scheme.
        if (sep <= 0) return null
        if (!s.substring(0, sep).equals("pt", ignoreCase = true)) return null
        // Reject query strings/fragments — chat links carry no params.
        if (s.substring(sep + 3).contains('?') || s.substring(sep + 3).contains('#')) return null
        // Single, known route segment only.
        val segs = s.substring(sep + 3).split('/').filter { it.isNotEmpty() }
        if (segs.size != 1) return null
        // The route match is case-insensitive.
        val dest = ALLOWED[segs[0].lowercase()] ?: return null
        // Round-trip through the canonical shell parser so we honor exactly
        // what the shell will render.
        val parsed = DeepLink.parse(s)
        // The link passes only when the shell parser agrees with the allow-list entry.
        return if (parsed == dest) ChatTarget.Go(dest) else null
    }
}
