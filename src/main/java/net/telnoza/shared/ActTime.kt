package net.telnoza.shared

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/** Time helpers; the ZoneId is a parameter so day bucketing is user-local. */
object ActTime {
    private val ISO: DateTimeFormatter = DateTimeFormatter.ISO_INSTANT

    /** ISO-8601 instant parse. Tries, in order:
     *   - the strict ISO instant formatter,
     *   - `Instant.parse`,
     *   - the trimmed text with a space turned into `T` and a single trailing `Z` ensured.
     *  Null if none of them fits. */
    private fun instant(iso: String): Instant? =
        runCatching { Instant.from(ISO.parse(iso)) }.getOrNull()
            ?: runCatching { Instant.parse(iso) }.getOrNull()
            ?: runCatching { Instant.parse(iso.trim().replace(' ', 'T').removeSuffix("Z") + "Z") }.getOrNull()

    /** user-local whole days from `iso` to `now`; −1 if unparseable. */
    fun daysAgo(iso: String, now: Long = Api.now(), zone: ZoneId = ZoneId.systemDefault()): Int {
        val t = instant(iso) ?: return -1
        val d = t.atZone(zone).toLocalDate()
        // `now` is epoch millis. Both sides are converted in the same zone, so the day boundary is
        // the user's local midnight.
        val today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
        // Counts calendar-day boundaries in `zone`, not 24-hour spans, so 23:50 yesterday to 00:10
        // today is 1. An instant after `now` gives a negative count, so one local day ahead also
        // returns -1.
        return ChronoUnit.DAYS.between(d, today).toInt()
    }

    /** user-local HH:mm; "" if the instant is unparseable. */
    fun clock(iso: String, zone: ZoneId = ZoneId.systemDefault()): String {
        val t = instant(iso) ?: return ""
        return DateTimeFormatter.ofPattern("HH:mm").format(t.atZone(zone))
    }

    /** user-local YYYY-MM-DD; "" if the instant is unparseable. */
    fun date(iso: String, zone: ZoneId = ZoneId.systemDefault()): String {
        val t = instant(iso) ?: return ""
        return DateTimeFormatter.ofPattern("yyyy-MM-dd").format(t.atZone(zone))
    }
}
