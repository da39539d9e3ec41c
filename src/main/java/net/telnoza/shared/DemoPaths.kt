package net.telnoza.shared

/**
 * Maps real API paths to their demo counterparts. Pure, no network.
 */
object DemoPaths {
    /** Pairs of real path to demo path. */
    val map: List<Pair<String, String>> = listOf(
        "/v1/orders" to "/v1/demo/orders",
        "/v1/me/positions" to "/v1/demo/positions",
        "/v1/me/pm/orders" to "/v1/demo/pm/orders",
        "/v1/me/pm/positions" to "/v1/demo/pm/positions",
        "/v1/me/balance" to "/v1/demo/balance",
        "/v1/me/feed" to "/v1/demo/feed",
    )

    /**
     * The path to fetch for [path]: unchanged when not [demo], otherwise the demo
     * endpoint with any query or sub-path kept. Throws if no demo endpoint exists.
     */
    fun of(path: String, demo: Boolean): String {
        // Outside demo, unmapped paths are returned unchanged.
        if (!demo) return path
        for ((real, mock) in map) {
            // The boundary check keeps `/v1/orders2` unmapped. `/v1/me/positions/7?x=1` becomes
            // `/v1/demo/positions/7?x=1`.
            if (path == real || path.startsWith("$real?") || path.startsWith("$real/")) {
                return mock + path.substring(real.length)
            }
        }
        // This throws IllegalStateException, and the message omits the query.
        error("no demo endpoint for ${path.substringBefore('?')}")
    }
}
