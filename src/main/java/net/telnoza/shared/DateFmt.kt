package net.telnoza.shared

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Locale-aware human date formatting for the UI.
 *
 * The API sends dates as bare `YYYY-MM-DD` and as full ISO instants; both are rendered
 * in the given locale (the device's by default). A malformed date degrades to an empty
 * string rather than crashing.
 */
object DateFmt {

    /** Short localised date for a bare `YYYY-MM-DD`, e.g. `3/7/26` (en-US), `07/03/26` (en-GB). */
    fun shortDate(s: String, locale: Locale = Locale.getDefault()): String =
        fmt(s, FormatStyle.SHORT, locale)

    /** Longer localised date, e.g. `Mar 7, 2026` (en-US) / `7 Mar 2026` (en-GB). Null-safe. */
    fun longDate(s: String, locale: Locale = Locale.getDefault()): String =
        fmt(s, FormatStyle.MEDIUM, locale)

    /** A market's "ends/locks at" line from raw API `endsAt`, rendered exactly as `shortDate`. */
    fun endsAt(s: String, locale: Locale = Locale.getDefault()): String = shortDate(s, locale)

    /** Short date plus `HH:mm` in [zone] for instant values; anything else renders as `shortDate`. */
    fun endsAtTime(
        s: String,
        locale: Locale = Locale.getDefault(),
        zone: ZoneId = ZoneId.systemDefault(),
    ): String {
        // Anything that does not parse as an instant, including a bare date, falls back to
        // shortDate, so malformed input still renders as an empty string.
        val millis = Countdown.parse(s.trim()) ?: return shortDate(s, locale)
        val at = Instant.ofEpochMilli(millis).atZone(zone)
        val date = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
            .withLocale(locale)
            .format(at.toLocalDate())
        // The time is always two-digit 24-hour, whatever the locale; only the date part is
        // localised.
        val time = "%02d:%02d".format(at.hour, at.minute)
        return "$date $time"
    }

    private fun fmt(s: String, style: FormatStyle, locale: Locale): String {
        val date = dateOf(s) ?: return "" // blank/malformed → empty, never a crash
        return DateTimeFormatter.ofLocalizedDate(style).withLocale(locale).format(date)
    }

    // Tolerant by design: YYYY/MM/DD is destructured with toIntOrNull and the date is
    // built via runCatching{LocalDate.of}, so blank/malformed input yields null instead of
    // throwing. Longer values are tried as an instant first.
    internal fun dateOf(s: String): LocalDate? {
        val t = s.trim()
        // Shorter input would make the fixed-position substrings below throw. The separator
        // characters are never checked.
        if (t.length < 10) return null
        val y = t.substring(0, 4).toIntOrNull() ?: return null
        val m = t.substring(5, 7).toIntOrNull() ?: return null
        val d = t.substring(8, 10).toIntOrNull() ?: return null
        if (t.length == 10) return runCatching { LocalDate.of(y, m, d) }.getOrNull()
        // Longer values are converted in the system zone, so `2026-03-07T23:30:00Z` in UTC+2
        // yields 2026-03-08.
        val millis = Countdown.parse(t)
        return if (millis != null) {
            Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate()
        } else {
            // If the tail is not an instant, the leading ten characters still give the date.
            runCatching { LocalDate.of(y, m, d) }.getOrNull()
        }
    }
}
