/*
 * Turns a raw link string into a Dest by checking the scheme, splitting the path into lowercased
 * non-empty segments and switching on the first one. Auth routes also read code, error and state
 * from the query through queryOf, which passes a value on only when it matches its pattern.
 */
package net.telnoza.shared

/**
 * Parses `pt://` deep links into the shared [Dest]; anything unrecognised yields null.
 *
 * Auth callback query values (`code`, `error`, `state`) are only passed on when they
 * match their expected shape.
 */
object DeepLink {
    const val SCHEME = "pt"

    fun parse(raw: String?): Dest? {
        val u = (raw ?: "").trim()
        val i = u.indexOf("://")
        if (i < 0 || !u.substring(0, i).equals(SCHEME, ignoreCase = true)) return null
        val after = u.substring(i + 3)
        val query = after.substringAfter('?', "").substringBefore('#')
        val path = after.substringBefore('?').substringBefore('#')
        val parts = path.split('/').filter { it.isNotEmpty() }.map { it.lowercase() }
        if (parts.isEmpty()) return null
        // A second segment that is not an integer makes "market/x" return null rather than
        // Markets.
        return when (parts[0]) {
            "market", "markets" ->
                if (parts.size >= 2) parts[1].toIntOrNull()?.let { Dest.MarketDetail(it) } else Dest.Markets
            "copies" -> Dest.Copies
            "activity" -> Dest.Activity
            "social" -> Dest.Social
            "trader" -> parts.getOrNull(1)?.toIntOrNull()?.let { Dest.TraderDetail(it) }
            "me", "account" -> Dest.Me
            "portfolio", "positions" -> Dest.Portfolio
            "fixed" -> Dest.Fixed
            "history" -> Dest.History
            "settings" -> when (parts.getOrNull(1)) {
                "notify" -> Dest.Notify
                "language" -> Dest.Language
                else -> Dest.Settings
            }
            "funds" -> Dest.Funds
            "legal" -> Dest.Legal
            "help" -> Dest.Help
            "auth" -> when (parts.getOrNull(1)) {
                "google" -> Dest.GoogleAuth(
                    queryOf(query, "code", CODE),
                    queryOf(query, "error", ERRCODE),
                    queryOf(query, "state", STATE),
                )
                "apple" -> Dest.AppleAuth(
                    queryOf(query, "code", CODE),
                    queryOf(query, "error", ERRCODE),
                    queryOf(query, "state", STATE),
                )
                else -> null
            }
            else -> null
        }
    }

    private val CODE = Regex("^[A-Za-z0-9_-]{8,128}$")
    private val STATE = Regex("^[A-Za-z0-9._~-]{1,128}$")
    private val ERRCODE = Regex("^[A-Z_]{1,64}$")

    private fun queryOf(query: String, key: String, ok: Regex): String? {
        if (query.isEmpty()) return null
        for (p in query.split('&')) {
            val eq = p.indexOf('=')
            // Only the first pair with this key counts. If its value fails the pattern, null comes
            // back without looking at later duplicates. Values are matched undecoded, so a value
            // containing '%' fails all three patterns.
            if (eq > 0 && p.substring(0, eq) == key) {
                val v = p.substring(eq + 1)
                return v.takeIf { it.matches(ok) }
            }
        }
        return null
    }
}
