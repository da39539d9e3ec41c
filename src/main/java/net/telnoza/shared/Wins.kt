package net.telnoza.shared

/** Shared winners-ticker layout: winner lines, promo lines and the
 *  rendered marquee string. Pure Kotlin — `sideWord`/`playWord`/`side`
 *  and the templates are supplied by the caller. Line builders
 *  substitute literal {u}/{s}/{r}/{p} token strings directly. */
object Wins {

    const val KIND_BINARY = "binary"
    const val KIND_PM = "pm"

    const val MIN_ITEMS = 6

    /** Leading marker of every marquee item. */
    const val BAR = "|\u3000"

    /** Trailing cushion after every marquee item. */
    const val GAP = "\u3000\u3000\u3000\u3000"

    /** Two or more spaces in a row. */
    private val BLANKS = Regex(" {2,}")

    /** Micro-units as U, rounded to the nearest cent. */
    fun u(micro: Long): String {
        // Rounds half up to whole cents, where 10_000 micro is one cent, for non-negative amounts.
        // Example: 1_234_567 micro gives 123 cents, shown as "1.23U".
        val cents = (micro + 5_000) / 10_000         // whole cents
        return "${trim((cents / 100).toInt(), (cents % 100).toInt())}U"
    }

    /** Basis points as a percent. */
    fun pct(bp: Int): String = "${trim(bp / 100, bp % 100)}%"

    /** 50 / 50.1 / 50.12 — a whole number shows bare, trailing zeros
     *  of the fraction are dropped. */
    private fun trim(whole: Int, frac: Int): String = when {
        // A zero fraction shows the bare whole part. Example: pct(5000) gives "50%".
        frac == 0 -> "$whole"
        // A fraction ending in zero keeps one digit, and other fractions are padded to two.
        // Example: pct(1250) gives "12.5%" and pct(1205) gives "12.05%".
        frac % 10 == 0 -> "$whole.${frac / 10}"
        else -> "$whole.${frac.toString().padStart(2, '0')}"
    }

    /** A binary win's pick label — the side word for the side's kind
     *  when a side is set, else the play word, else empty. */
    fun sideText(
        play: Int,
        side: Int,
        sideWord: (kind: Int) -> String?,
        playWord: (play: Int) -> String?,
    ): String = (if (side != 0) sideWord(sideKind(side, play)) else null)
        ?: playWord(play) ?: ""

    /** One winner line. `binaryTpl` carries literal `{u}`/`{s}`/`{r}`/`{p}`
     *  tokens (user, side, return, profit) pre-translated by the caller.
     *  `pmTpl` carries `{u}`/`{o}`/`{p}` (user, outcome, profit). `side`
     *  pre-formats the side text for a binary row. null -> unknown kind. */
    fun line(
        w: Win,
        binaryTpl: String,
        pmTpl: String,
        side: (play: Int, side: Int) -> String,
    ): String? = when (w.kind) {
        // Only these two kinds produce a row. Any other kind gives null.
        KIND_BINARY -> binaryTpl
            .replace("{u}", w.user)
            .replace("{s}", side(w.play, w.side))
            .replace("{r}", pct(w.returnBp))
            .replace("{p}", u(w.profit))
            .replace(BLANKS, " ").trim()   // empty side dropped -> no double-space

        KIND_PM -> {
            // A blank title or outcome is dropped so no dangling " · " is left. If both are blank,
            // `{o}` becomes empty.
            val o = listOf(w.title, w.outcomeLabel)
                .filter { it.isNotBlank() }.joinToString(" · ")
            pmTpl.replace("{u}", w.user).replace("{o}", o).replace("{p}", u(w.profit))
        }

        else -> null
    }

    /** Best payout minus the stake, in basis points; null when there is
     *  no gain or no payout. */
    fun maxReturnBp(payoutsBp: List<Int>): Int? {
        // An empty list has no payout, so it gives null.
        val max = payoutsBp.maxOrNull() ?: return null
        // 10_000 bp is the stake returned. Example: a best payout of 18_500 bp gives 8_500, shown
        // as "85%".
        val ret = max - 10_000
        return if (ret > 0) ret else null
    }

    /** One promo line. `upDownTpl`/`rangeTpl` carry `{s}`/`{r}` (symbol,
     *  return); `pmTpl` carries `{t}` (title) — caller pre-translated,
     *  same as `line`. null -> missing data or unknown kind. */
    fun promoLine(p: Promo, upDownTpl: String, rangeTpl: String, pmTpl: String): String? =
        when (p.kind) {
            "updown" -> if (p.returnBp > 0 && p.symbol.isNotBlank())
                // Up/down and range rows need a positive return and a symbol, otherwise they give
                // null.
                upDownTpl.replace("{s}", p.symbol).replace("{r}", pct(p.returnBp))
            else null

            "range" -> if (p.returnBp > 0 && p.symbol.isNotBlank())
                rangeTpl.replace("{s}", p.symbol).replace("{r}", pct(p.returnBp))
            else null

            "pm" -> if (p.title.isNotBlank())
                pmTpl.replace("{t}", p.title)
            else null

            else -> null
        }

    /** The marquee's rendered string: each item led by [BAR] and
        followed by [GAP]. */
    fun plain(items: List<TickerItem>): String =
        items.joinToString("") { "$BAR${it.text}$GAP" }

    /** Wins first, then distinct promos topping the list up to [min]
     *  items. */
    fun mix(wins: List<String>, promos: List<String>, min: Int = MIN_ITEMS): List<TickerItem> {
        // Every win is kept, even past [min].
        val items = wins.map { TickerItem(it, win = true) }
        // Duplicates are removed before the take, so repeats never use up slots. Example: 4 wins
        // with min 6 leaves room for 2 promos, and 7 wins leaves none.
        return items + promos.distinct().take((min - wins.size).coerceAtLeast(0))
            .map { TickerItem(it, win = false) }
    }

}
