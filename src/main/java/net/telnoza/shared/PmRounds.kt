package net.telnoza.shared

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Prediction-market round helpers: formatting, state, ordering and paging of
 * [PmMarket] rows grouped into [PmSeries].
 */
object PmRounds {

    /** True when there is at least one series to show. */
    fun showsEntry(rows: List<PmSeries>): Boolean = rows.isNotEmpty()

    /** Readable clock time (`MM/dd HH:mm`) of an instant string, in the
     *  given zone. Empty when the string does not parse. */
    fun at(iso: String, zone: ZoneId = ZoneId.systemDefault()): String {
        val ms = Countdown.parse(iso.trim()) ?: return ""
        return MD_HM.format(Instant.ofEpochMilli(ms).atZone(zone))
    }

    /** The window a round trades across, start – close, else just the close. */
    fun span(m: PmMarket, zone: ZoneId = ZoneId.systemDefault()): String {
        val end = at(m.closeAt, zone)
        val start = if (m.opensAt.isEmpty()) "" else at(m.opensAt, zone)
        return if (start.isNotEmpty() && end.isNotEmpty()) "$start – $end" else end
    }

    /** "Price to beat" label for a market, or [tbd] when none is set. */
    fun priceToBeat(m: PmMarket, tbd: String): String =
        m.priceToBeat?.let { Money.usd(it) } ?: tbd

    /** Settlement price for the result row, or null when there is none. */
    fun finalPrice(m: PmMarket): String? = m.finalPrice?.let { Money.usd(it) }

    /** "Above {p}" round label. Null when the market has no series or no strike. */
    fun above(m: PmMarket, template: String): String? {
        if (m.series.isEmpty()) return null
        val strike = m.strike ?: return null
        return template.replace("{p}", Money.usd(strike))
    }

    /** "Next round opens {t}" for an empty lane, or null. */
    fun nextText(s: PmSeries, template: String, zone: ZoneId = ZoneId.systemDefault()): String? {
        if (s.nextOpensAt.isEmpty()) return null
        val t = at(s.nextOpensAt, zone)
        // A time that does not parse gives no label rather than a template with a blank.
        return if (t.isEmpty()) null else template.replace("{t}", t)
    }

    /** The rounds a card shows. An "Above" series renders ascending by
     *  strike, rounds without a strike last. */
    fun cardRows(s: PmSeries): List<PmMarket> =
        if (s.isAbove) s.live.sortedBy { it.strike ?: Long.MAX_VALUE } else s.live

    /**
     * The card heading for one round. A market that belongs to a series with a
     * known title gets that title, with the market title as subtitle; otherwise
     * the market title stands alone and the subtitle is null.
     */
    fun heading(m: PmMarket, seriesTitle: String?): Pair<String?, String?> =
        if (m.series.isNotEmpty() && !seriesTitle.isNullOrEmpty()) seriesTitle to m.title
        else m.title to null

    /** Display state of a round. */
    enum class State { Upcoming, Live, Suspended, Closed, Settled, Voided }

    /**
     * Codes other than 1 to 4 fall through to the time-based state.
     */
    fun state(m: PmMarket, nowMs: Long): State = when (m.status) {
        1 -> State.Suspended
        2 -> State.Closed
        3 -> State.Settled
        4 -> State.Voided
        else -> {
            val opens = if (m.opensAt.isNotEmpty()) Countdown.parse(m.opensAt) else null
            val close = Countdown.parse(m.closeAt.trim())
            when {
                // A past close wins over a future open, so a round cannot show as upcoming after
                // it closed.
                close != null && close <= nowMs -> State.Closed
                opens != null && opens > nowMs -> State.Upcoming
                else -> State.Live
            }
        }
    }

    /**
     * Stable order regardless of which source a row arrived from:
     *  - Open or suspended rounds that have not closed yet first, soonest close first.
     *  - All others last, most-recently-closed first.
     *  - Ties break on strike ascending (no strike last), then id.
     */
    fun sorted(rows: List<PmMarket>, nowMs: Long): List<PmMarket> {
        /** Close instant as epoch ms, or null when it does not parse. */
        fun close(m: PmMarket): Long? = Countdown.parse(m.closeAt.trim())

        // Status 0 (open) and 1 (suspended) stay active until their close passes; a close that
        // does not parse counts as still open.
        val (active, ended) = rows.partition { m ->
            m.status < 2 && (close(m)?.let { it > nowMs } ?: true)
        }
        // Strike then id gives equal closes a fixed order, so the same rows always render the same
        // way.
        val tie = compareBy<PmMarket>({ it.strike ?: Long.MAX_VALUE }, { it.id })
        // Unparsed closes sort last in both groups: MAX_VALUE at the end of the ascending list,
        // MIN_VALUE at the end of the descending one.
        return active.sortedWith(compareBy<PmMarket> { close(it) ?: Long.MAX_VALUE }.then(tie)) +
            ended.sortedWith(compareByDescending<PmMarket> { close(it) ?: Long.MIN_VALUE }.then(tie))
    }

    /** Where the next older page starts, or null when this page ends the
     *  list. With a match count, stop once every match has been fetched;
     *  without one (negative), only a full page means there may be more. */
    fun olderOffset(offset: Int, got: Int, matched: Int, limit: Int): Int? {
        // An empty page ends paging, so the same offset is never requested again.
        if (got <= 0) return null
        val next = offset + got
        // For example, offset 20, got 20, matched 45 gives 40; matched 40 gives null. Without a
        // count and with limit 20, got 15 gives null.
        return if (matched >= 0) next.takeIf { it < matched } else next.takeIf { got >= limit }
    }

    /** Merge older rounds into the feed, one row per id: a later row replaces
     *  an earlier one with the same id but keeps its position. */
    fun merge(old: List<PmMarket>, new: List<PmMarket>): List<PmMarket> =
        LinkedHashMap<Long, PmMarket>().apply { (old + new).forEach { put(it.id, it) } }.values.toList()

    /** The title of the series with this slug, or null when the slug is empty,
     *  no series matches, or its title is empty. */
    fun titleFor(slug: String, rows: List<PmSeries>): String? {
        // Stops an empty slug from matching a series whose slug is also empty.
        if (slug.isEmpty()) return null
        val title = rows.firstOrNull { it.slug == slug }?.title
        return if (title.isNullOrEmpty()) null else title
    }

    /**
     * MM is the month and HH a 24-hour clock; DateTimeFormatter is immutable, so one instance is
     * shared.
     */
    private val MD_HM: DateTimeFormatter = DateTimeFormatter.ofPattern("MM/dd HH:mm")
}
