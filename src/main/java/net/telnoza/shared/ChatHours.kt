/*
 * Converts support hours, given as wall-clock "H:mm" strings in a server zone, into a display
 * range in the shopper's zone. localRange parses the zone and both times, anchors them to the
 * current date in the source zone, shifts them to the target zone and formats them. line fills a
 * template with that range. A bad zone or time string gives null instead of a range.
 */
package net.telnoza.shared

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

data class ChatHours(
    val open: String,
    val close: String,
    val tz: String,
    val openNow: Boolean,
) {
    /** Support hours expressed in the shopper's device zone, or null when unknown. */
    fun localRange(zone: ZoneId, now: Instant): Pair<String, String>? =
        localRange(open, close, tz, zone, now)

    /**
     * Fills `{start}` and `{end}` in [template] with the support hours in the
     * shopper's zone, or returns null when the hours are unknown.
     */
    fun line(template: String, zone: ZoneId, now: Instant): String? {
        val range = localRange(zone, now) ?: return null
        return template
            .replace("{start}", range.first)
            .replace("{end}", range.second)
    }

    companion object {
        val UNKNOWN = ChatHours(open = "", close = "", tz = "", openNow = true)

        /** Local display range for server-owned wall-clock support hours. */
        fun localRange(open: String, close: String, tz: String, zone: ZoneId, now: Instant): Pair<String, String>? {
            val src = runCatching { ZoneId.of(tz.trim()) }.getOrNull() ?: return null
            val openMin = hm(open) ?: return null
            val closeMin = hm(close) ?: return null
            // An opening time of 24:00 (1440) is rejected, but a closing time of 24:00 is allowed.
            if (openMin >= 24 * 60) return null
            val day = now.atZone(src).toLocalDate()
            val openLocal = localRangeAt(day, src, zone, openMin)
            val closeLocal = localRangeAt(day, src, zone, closeMin)
            val start = fmt(openLocal.hour, openLocal.minute)
            // A close that lands on midnight the day after opening shows as "24:00" rather than
            // "00:00", so 09:00–24:00 in the same zone stays 09:00–24:00.
            val end = if (
                closeLocal.hour == 0 &&
                closeLocal.minute == 0 &&
                closeLocal.toLocalDate() == openLocal.toLocalDate().plusDays(1)
            ) "24:00" else fmt(closeLocal.hour, closeLocal.minute)
            return start to end
        }

        private fun hm(s: String): Int? {
            // The hour may have one or two digits and the minute must have exactly two, so "9:05"
            // gives 545.
            val t = Regex("""^(\d{1,2}):(\d{2})$""").matchEntire(s.trim()) ?: return null
            val h = t.groupValues[1].toInt(); val m = t.groupValues[2].toInt()
            if (m > 59) return null
            if (h == 24 && m == 0) return 1440
            if (h > 23) return null
            return h * 60 + m
        }
        private fun fmt(h: Int, m: Int) = "${if (h < 10) "0" else ""}$h:${if (m < 10) "0" else ""}$m"

        /**
         * The minutes are added to the local date-time, so 1440 rolls into the next day.
         */
        private fun localRangeAt(day: LocalDate, src: ZoneId, zone: ZoneId, min: Int) =
            day.atStartOfDay(src)
                .toLocalDateTime()
                .plusMinutes(min.toLong())
                .atZone(src)
                .withZoneSameInstant(zone)
    }
}
