package net.telnoza.shared

/** Merges deposits, withdrawals, settled positions and known feed notices into
 *  events, newest first. When a `deposits`/`withdrawals` table is passed, the
 *  notice kinds that table owns are dropped so the same event is not shown
 *  twice. Only positions with `status != 0` and a settle time become settle
 *  events. */
fun activityEvents(
    positions: List<Position>,
    feed: List<FeedItem>,
    deposits: List<Deposit>? = null,
    withdrawals: List<Withdrawal>? = null,
): List<ActEvent> {
    val out = ArrayList<ActEvent>()
    deposits?.forEach { out.add(ActFunds(it.createdAt, true, it.amount, it.state, it.chain)) }
    withdrawals?.forEach { out.add(ActFunds(it.createdAt, false, it.amount, it.state, it.chain)) }

    // Suppress only the kinds owned by each table that was passed.
    val skip = (if (deposits != null) ActNotice.DEPOSIT_KINDS else emptySet()) +
               (if (withdrawals != null) ActNotice.WITHDRAWAL_KINDS else emptySet())

    for (p in positions) {
        if (p.status != 0 && p.settledAt.isNotEmpty()) {
            // Net is passed only for status 1. Other settled statuses carry null, so
            // activitySummary adds nothing for them.
            out.add(ActSettle(
                p.settledAt, p.symbol, p.sideKind,
                p.durationSeconds, p.status,
                if (p.status == 1) p.net else null,
                p.payoutBp,
                p.settleManual,
                p.stepMinutes,
            ))
        }
    }
    for (n in feed) {
        if (n.kind in ActNotice.KNOWN && n.kind !in skip) {
            out.add(ActNotice(n.createdAt, n.kind, n.amountMicro,
                n.read, n.device, n.ip, n.chain, n.title,
                n.result, n.name, n.price, n.target, n.no, n.subject))
        }
    }
    // sortedWith is stable, so equal `at` values keep insertion order: funds, then settles, then
    // notices. `at` is compared as text, newest first.
    return out.sortedWith(Comparator { a, b -> b.at.compareTo(a.at) })
}

/** Today + user-local current-month + newest-alert summary. `localDay` maps a
 *  stored instant to the user-local YYYY-MM-DD; a failing mapping counts as no
 *  day. */
fun activitySummary(
    events: List<ActEvent>,
    today: String,
    localDay: (String) -> String,
): ActSummary {
    // The month key is the first seven characters of `today`, its YYYY-MM prefix.
    val month = today.take(7)
    var net = 0L; var wins = 0; var losses = 0
    var inSum = 0L; var outSum = 0L
    for (e in events) {
        val day = runCatching { localDay(e.at) }.getOrDefault("")
        when (e) {
            is ActSettle -> if (day == today) {
                e.net?.let {
                    net += it
                    // A zero net adds nothing and counts as neither a win nor a loss.
                    if (it > 0) wins++ else if (it < 0) losses++
                }
            }
            is ActFunds -> if (day.take(7) == month) {
                if (e.deposit && e.state == 1) inSum += e.amountMicro
                if (!e.deposit && e.state in 0..2) outSum += e.amountMicro
            }
            else -> {}
        }
    }
    val alert = events.filterIsInstance<ActNotice>()
        .filter { it.kind in ActNotice.SECURITY_KINDS }
        .maxByOrNull { it.at }
    return ActSummary(net, wins, losses, inSum, outSum, alert)
}

/** Unread count per category from the feed. */
fun unreadByCat(events: List<ActEvent>): Map<ActCat, Int> =
    events.filterIsInstance<ActNotice>()
        .filter { !it.read }
        .groupingBy { it.cat }
        .eachCount()
