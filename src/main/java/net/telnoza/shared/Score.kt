package net.telnoza.shared

const val PLAY_RANGE = 2
const val PLAY_TOUCH = 3

const val SIDE_UNKNOWN = 0
const val SIDE_UP = 1
const val SIDE_DOWN = 2
const val SIDE_RANGE = 3
const val SIDE_RANGE_OUT = 4
const val SIDE_TOUCH = 5
const val SIDE_NO_TOUCH = 6

// Position-status bands: 0 open, 1 settled, 2 void.
val Position.settled get() = status == 1 && settlePrice != null
/**
 * True for any non-zero status, void included, whereas settled also needs a settle price.
 */
val Position.done get() = status != 0
val Position.voided get() = status == 2

// A range-family position is a bet on a PATH, not an endpoint. |settleReason| carries the path
// verdict and |settlePrice| where it finished, so the outcome is recomputed from those:
//   TOUCH  a wall broke                     -> RANGE won iff it broke out (OUT), TOUCH won iff it touched (IN)
//   EXPIRY no wall broke before expiry      -> the inverse
//   VOID   won is unknowable. Return null so such positions drop out of the numerator AND the
//          denominator in settledSummary.
// UP/DOWN have no path to resolve, so the endpoint rule against the entry price applies.
const val SETTLE_EXPIRY = 1
const val SETTLE_TOUCH = 2
const val SETTLE_VOID = 3

val Position.won: Boolean? get() {
    // This is checked before the price, so a void position stays unscored even when it carries a
    // settle price.
    if (settleReason == SETTLE_VOID) return null
    val s = settlePrice ?: return null
    return when {
        play == PLAY_RANGE -> {
            val lo = barrierLo ?: return null
            val hi = barrierHi ?: return null
            // A stamped TOUCH or EXPIRY verdict overrides the settle price. Only without one does
            // the price decide, with both walls inclusive.
            val inside = when (settleReason) { SETTLE_TOUCH -> false; SETTLE_EXPIRY -> true; else -> s in lo..hi }
            if (side == SIDE_DOWN) !inside else inside          // RANGE TRUE iff it STAYED inside; RANGE OUT the inverse
        }
        play == PLAY_TOUCH -> {
            val touched = when (settleReason) {
                SETTLE_TOUCH -> true
                SETTLE_EXPIRY -> false
                // No stamped verdict: judge from the walls, and without both walls it is unknowable.
                else -> {
                    val lo = barrierLo ?: return null
                    val hi = barrierHi ?: return null
                    // A wall counts as taken when it is reached: with lo 100 and hi 200, a settle
                    // of 200 is a touch.
                    s <= lo || s >= hi
                }
            }
            // A TOUCH position with any other side is unscored rather than counted as lost.
            when (side) {
                SIDE_UP -> touched                               // one-touch UP: won iff a wall was taken
                SIDE_DOWN -> !touched                             // no-touch: death IS the win
                else -> null
            }
        }
        // Strict comparisons: a settle price equal to the entry price is a loss for both UP and
        // DOWN.
        side == SIDE_UP -> s > entryPrice
        side == SIDE_DOWN -> s < entryPrice
        else -> null
    }
}

/**
 * Takes a kind from sideKind, not a raw wire side. Raw UP and DOWN are never barrier kinds.
 */
fun hasBarriers(kind: Int) = kind == SIDE_RANGE || kind == SIDE_RANGE_OUT || kind == SIDE_TOUCH || kind == SIDE_NO_TOUCH

/** Side-badge kind from the raw play/side wire split -- ONE word that splits both the combined badge
 *  string and the DOWN colour tint. Thread it explicitly; never recompute from a display string. */
fun sideKind(side: Int, play: Int): Int = when {
    // Any RANGE side other than DOWN badges as RANGE, unrecognised sides included. TOUCH maps
    // unrecognised sides to UNKNOWN.
    play == PLAY_RANGE -> if (side == SIDE_DOWN) SIDE_RANGE_OUT else SIDE_RANGE
    play == PLAY_TOUCH -> when (side) { SIDE_UP -> SIDE_TOUCH; SIDE_DOWN -> SIDE_NO_TOUCH; else -> SIDE_UNKNOWN }
    side == SIDE_UP -> SIDE_UP
    side == SIDE_DOWN -> SIDE_DOWN
    else -> SIDE_UNKNOWN
}

val Position.sideKind: Int get() = sideKind(side, play)

/** "lo – hi" for the kinds that carry barriers. Null for the other kinds or when a wall is missing. */
fun Position.rangeText(scale: Int): String? {
    // Goes by the derived kind, so a directional position carrying stray walls still gets no range
    // text.
    if (!hasBarriers(sideKind)) return null
    val lo = barrierLo ?: return null
    val hi = barrierHi ?: return null
    return "${Money.price(lo, scale)} – ${Money.price(hi, scale)}"
}

/** Profit of a scored position: payout minus stake when won, the lost stake when not. Null when unscored. */
val Position.net: Long? get() = won?.let { w ->
    if (w) Money.payout(amount, payoutBp) - amount else -amount
}

/** Totals over a list of positions. Win rate (in basis points) and net are withheld when the list
 *  is truncated or nothing in it could be scored. */
fun settledSummary(positions: List<Position>, truncated: Boolean = false): SettledSummary {
    val scored = positions.filter { it.won != null }
    // Integer division truncates, so 2 wins out of 3 scored gives 20000 / 3 = 6666bp.
    val winRateBp = if (!truncated && scored.isNotEmpty()) scored.count { it.won == true } * 10000 / scored.size else null
    val net = if (!truncated && scored.isNotEmpty()) scored.mapNotNull { it.net }.sum() else null
    return SettledSummary(positions.size, scored.size, winRateBp, net)
}

/** The payout multiplier to show and bet against for a (play, side, duration) combination.
 *  A non-UP side of RANGE / TOUCH reads [Contract.sides] directly; otherwise the per-duration
 *  record wins, with [Contract.sides] for UP as the fallback for RANGE / TOUCH. Null for
 *  combinations the contract does not offer. */
fun Contract.payoutFor(play: Int, side: Int, seconds: Int): Int? {
    if (play == PLAY_RANGE || play == PLAY_TOUCH) {
        // Non-UP sides of RANGE and TOUCH never consult the per-duration record or the duration.
        if (side != SIDE_UP) return sides[side]
    }
    // The contract's payout in basis points; 10000bp is 1.00x.
    return durations.firstOrNull { it.seconds == seconds }?.payoutBp
        ?: when (play) {
            PLAY_RANGE, PLAY_TOUCH -> sides[SIDE_UP]
            else -> null
        }
}

/** The directional choices one contract row offers, as plain side numbers in display order. */
fun sidesOffered(play: Int): List<Int> = when (play) {
    // True holds while the asset stays inside; OUT is the breakout.
    PLAY_RANGE -> listOf(SIDE_UP, SIDE_DOWN)
    // One-touch offers a single side.
    PLAY_TOUCH -> listOf(SIDE_UP)
    // Directional offers both.
    else -> listOf(SIDE_UP, SIDE_DOWN)
}

/** The standing estimate of a row's walls from the contract's own wire facts: RANGE walls sit
 *  rangeHalf either side of the reference, a TOUCH wall sits barrierOffset away. Per-duration
 *  values win, the top level backs them up, and null means "the wire never told us", which
 *  [estimateBounds] renders as no wall at all. Null for the directional kinds, which have none. */
fun Contract.estimateFor(play: Int, seconds: Int): Long? {
    val forDuration = durations.firstOrNull { it.seconds == seconds }
    return when (play) {
        // RANGE: the wall reads as distance from the price, same machinery both sides.
        PLAY_RANGE -> forDuration?.rangeHalf ?: rangeHalf
        // TOUCH: the wall is a price to clear.
        PLAY_TOUCH -> forDuration?.barrierOffset ?: barrierOffset
        // Directional has no wall to speak of.
        else -> null
    }
}

/** The levels a standing estimate implies around the reference. Null rather than a guessed band
 *  when there is no positive estimate. Ordered (low, high). */
fun estimateBounds(ref: Long?, est: Long?): Pair<Long, Long>? =
    if (ref != null && est != null && est > 0) (ref - est) to (ref + est) else null
