package net.telnoza.shared

/**
 * Time-remaining logic for a payin.
 *
 * These helpers only *format* the value from `secondsLeft` for display.
 */
object PayinLeft {

    /**
     * Seconds remaining on a payin, relative to [nowMs].
     */
    fun seconds(expireAt: String, nowMs: Long): Long =
        Payins.secondsLeft(parseIsoMs(expireAt), nowMs)

    /** Whether [expireAt] parses as a timestamp. */
    fun known(expireAt: String): Boolean = parseIsoMs(expireAt) != null

    /** The "M:SS" countdown text, or null once expired. */
    fun text(seconds: Long): String? {
        // Zero counts as expired here, just as urgent also excludes it.
        if (seconds <= 0) return null
        val m = seconds / 60
        val s = seconds % 60
        // Minutes never roll over into hours: 3725 seconds gives "62:05".
        return "$m:${s.toString().padStart(2, '0')}"
    }

    /** True in the final five minutes. */
    fun urgent(seconds: Long): Boolean = seconds in 1 until 300
}
