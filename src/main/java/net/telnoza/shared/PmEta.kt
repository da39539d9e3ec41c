package net.telnoza.shared

import java.time.Instant
import java.time.ZoneId

/**
 * A market's expected close: a time to show, awaiting settlement, or no date.
 */
sealed interface PmEta {
    /**
     * Holds the trimmed raw value; it is formatted only in text.
     */
    data class At(val closeAt: String) : PmEta

    /** The close has passed or the market is awaiting settlement; no date to show. */
    data object Awaiting : PmEta

    /** No usable close date. */
    data object NoDate : PmEta

    companion object {
        /**
         * Classifies a market's close from its raw `closeAt`, its status and the
         * current time. `closeAt` is either a full timestamp or a date only.
         */
        fun of(closeAt: String, marketStatus: Int, nowMs: Long, zone: ZoneId = ZoneId.systemDefault()): PmEta {
            // Status 2 and above awaits settlement, whatever the date still says.
            if (marketStatus >= 2) return PmEta.Awaiting
            val raw = closeAt.trim()

            // A blank close date has nothing to show.
            if (raw.isEmpty()) return PmEta.NoDate

            // Full timestamp: once it has passed, the market is awaiting settlement.
            val inst = Countdown.parse(raw)
            // A timestamp equal to nowMs already counts as passed.
            if (inst != null) return if (inst <= nowMs) PmEta.Awaiting else PmEta.At(raw)

            // Date-only: compared by day in [zone].
            val day = DateFmt.dateOf(raw) ?: return PmEta.NoDate
            val today = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate()
            // A close dated today still shows as At; only days before today count as awaiting.
            return if (day.isBefore(today)) PmEta.Awaiting else PmEta.At(raw)
        }

        /**
         * The ETA of an open position, from its market. Null if the position
         * isn't open or its market isn't in [markets].
         */
        fun forPosition(p: PmPosition, markets: Map<Long, PmMarket>, nowMs: Long): PmEta? {
            // Only status 0 counts as open.
            if (p.status != 0) return null
            val m = markets[p.marketId] ?: return null
            // Date-only closes are compared in the system default zone.
            return of(m.closeAt, m.status, nowMs)
        }

        /**
         * Every `{t}` in template gets the close time; the other two states return their strings
         * as given.
         */
        fun text(eta: PmEta, template: String, awaiting: String, noDate: String): String = when (eta) {
            is PmEta.At -> template.replace("{t}", DateFmt.endsAtTime(eta.closeAt))
            is PmEta.Awaiting -> awaiting
            is PmEta.NoDate -> noDate
        }
    }
}
