package net.telnoza.shared

/**
 * Normalizes a scanned QR/barcode payload to a bare payout address.
 * Scheme-prefixed URIs (`ethereum:<addr>?amount=…`) are unwrapped; the result
 * must exactly match an EVM, Tron or Solana address shape.
 *
 * `extract(raw)` returns the bare address if `raw` is clearly a payout-address
 * QR, else null.
 */
object AddrQr {
    private val evmRe = Regex("0x[0-9a-fA-F]{40}")
    private val tronRe = Regex("T[1-9A-HJ-NP-Za-km-z]{33}")
    /**
     * A 34-character Tron address also fits this base58 shape. Either match returns the same
     * string.
     */
    private val solRe = Regex("[1-9A-HJ-NP-Za-km-z]{32,44}")

    fun extract(raw: String): String? {
        var s = raw.trim()
        if (s.isEmpty() || s.length > 2048) return null
        // Web URLs are rejected; bare-scheme URIs are unwrapped below.
        if (s.startsWith("http://", ignoreCase = true) || s.startsWith("https://", ignoreCase = true)) return null

        // `?address=0x…` form: take the address parameter directly.
        Regex("[?&]address=(0x[0-9a-fA-F]{40})(?:&|\$)").find(s)?.let { return it.groupValues[1] }

        val colon = s.indexOf(':')
        // Only a scheme of 1 to 20 letters and hyphens is stripped. Any other colon stays and then
        // fails the shape checks.
        if (colon in 1..20) {
            val sch = s.substring(0, colon)
            if (sch.all { it.isLetter() || it == '-' }) s = s.substring(colon + 1)
        }
        // Strip a `pay-` prefix, then cut at `?`, `@` or `/`.
        if (s.startsWith("pay-", ignoreCase = true)) s = s.substring(4)
        s = s.substringBefore('?').substringBefore('@').substringBefore('/').trim()

        return if (evmRe.matches(s) || tronRe.matches(s) || solRe.matches(s)) s else null
    }
}
