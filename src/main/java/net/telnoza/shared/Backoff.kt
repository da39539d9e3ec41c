package net.telnoza.shared

/**
 * Poll backoff. After consecutive failures the delay doubles from the normal interval,
 * capped at [capMs] (30s by default).
 */
object Backoff {
    const val CAP_MS = 30_000L

    fun delayMs(failures: Int, normalMs: Long, capMs: Long = CAP_MS): Long {
        // A non-positive interval means no wait at all, whatever the failure count.
        if (normalMs <= 0) return 0L
        if (failures <= 0) return minOf(normalMs, capMs)
        var d = minOf(normalMs, capMs)
        // Example: normalMs 5000 with 3 failures gives 40000, capped to 30000. The early return
        // stops doubling at the cap, so d cannot overflow.
        repeat(failures) {
            if (d >= capMs) return capMs
            d *= 2
        }
        return minOf(d, capMs)
    }
}
