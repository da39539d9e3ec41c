package net.telnoza.shared

object Ind {
    /** ARGB palette for single-line overlays; the stock MAs and the per-kind
     *  default colors draw from it. */
    val PALETTE = listOf(0xFFF59E0B, 0xFF8B5CF6, 0xFF0EA5E9, 0xFFEC4899,
                         0xFF10B981, 0xFFF97316, 0xFF6366F1)
    /** The full swatch grid: PALETTE first, then 7 more colors. */
    val SWATCHES = PALETTE + listOf(
        0xFFEF4444, 0xFF22C55E, 0xFF14B8A6, 0xFF3B82F6,
        0xFFA855F7, 0xFF94A3B8, 0xFF111827)

    /** The stock three moving averages (7, 25, 99). */
    val DEFAULT_MAIN = listOf(
        IndSpec(IndKind.MA, mapOf("n" to 7.0), c = listOf(PALETTE[0])),
        IndSpec(IndKind.MA, mapOf("n" to 25.0), c = listOf(PALETTE[1])),
        IndSpec(IndKind.MA, mapOf("n" to 99.0), c = listOf(PALETTE[3])),
    )

    /** Sentinel for an empty overlay set, distinct from blank. */
    const val NONE = "none"

    /**
     * Display text only, because persistence uses the enum name, so STOCHRSI is shown as
     * "StochRSI" but stored as "STOCHRSI".
     */
    fun name(k: IndKind) = when (k) {
        IndKind.MA -> "MA"; IndKind.EMA -> "EMA"; IndKind.WMA -> "WMA"; IndKind.BOLL -> "BOLL"
        IndKind.SAR -> "SAR"; IndKind.RSI -> "RSI"; IndKind.MACD -> "MACD"
        IndKind.KDJ -> "KDJ"; IndKind.STOCHRSI -> "StochRSI"; IndKind.ATR -> "ATR"
    }

    /** Pane a kind is drawn in: price overlays on [IndPane.Main], the rest on [IndPane.Osc]. */
    fun pane(k: IndKind): IndPane = when (k) {
        IndKind.MA, IndKind.EMA, IndKind.WMA, IndKind.BOLL, IndKind.SAR -> IndPane.Main
        else -> IndPane.Osc
    }

    /**
     * List order fixes the order of values in label and encode. decode matches by key, so
     * reordering here still reads older strings.
     */
    fun params(k: IndKind): List<IndParam> = when (k) {
        IndKind.MA -> listOf(IndParam("n", 7.0, 1.0, 500.0))
        IndKind.EMA -> listOf(IndParam("n", 12.0, 1.0, 500.0))
        IndKind.WMA -> listOf(IndParam("n", 20.0, 1.0, 500.0))
        IndKind.BOLL -> listOf(IndParam("n", 20.0, 2.0, 500.0), IndParam("k", 2.0, 0.1, 10.0, int = false))
        IndKind.SAR -> listOf(IndParam("step", 0.02, 0.001, 1.0, int = false), IndParam("max", 0.2, 0.01, 1.0, int = false))
        IndKind.RSI -> listOf(IndParam("n", 14.0, 2.0, 200.0))
        IndKind.MACD -> listOf(IndParam("f", 12.0, 1.0, 200.0), IndParam("s", 26.0, 2.0, 400.0), IndParam("g", 9.0, 1.0, 200.0))
        IndKind.KDJ -> listOf(IndParam("n", 9.0, 2.0, 200.0), IndParam("m1", 3.0, 1.0, 50.0), IndParam("m2", 3.0, 1.0, 50.0))
        IndKind.STOCHRSI -> listOf(IndParam("rn", 14.0, 2.0, 200.0), IndParam("sn", 14.0, 2.0, 200.0), IndParam("sk", 3.0, 1.0, 50.0), IndParam("sd", 3.0, 1.0, 50.0))
        IndKind.ATR -> listOf(IndParam("n", 14.0, 1.0, 200.0))
    }

    /** Reference levels for the pane (RSI/KDJ/StochRSI bounds, MACD zero).
     *  Other kinds get none. */
    fun levels(k: IndKind): List<Double> = when (k) {
        IndKind.RSI -> listOf(70.0, 30.0)
        IndKind.MACD -> listOf(0.0)
        IndKind.KDJ, IndKind.STOCHRSI -> listOf(80.0, 20.0)
        else -> emptyList()
    }

    /** Names of the series [compute] emits for this kind, ordinal-aligned;
     *  single-line kinds have none. */
    fun seriesNames(k: IndKind): List<String> = when (k) {
        IndKind.MA, IndKind.EMA, IndKind.WMA, IndKind.SAR, IndKind.RSI, IndKind.ATR -> emptyList()
        IndKind.BOLL -> listOf("UP", "MB", "DN")
        IndKind.MACD -> listOf("HIST", "DIF", "DEA")
        IndKind.KDJ -> listOf("K", "D", "J")
        IndKind.STOCHRSI -> listOf("K", "D")
    }

    /** A fresh [IndSpec]. Multi-line kinds keep their default colors; a
     *  single-line kind gets the first PALETTE color, walking the ring from
     *  [kind]'s default slot, that no spec of the same kind in [existing]
     *  already uses. When every color is used, the pick advances from the
     *  default slot by the number of used colors. */
    fun fresh(kind: IndKind, existing: List<IndSpec>, p: Map<String, Double> = emptyMap()): IndSpec {
        val d = colors(kind)
        // Multi-line kinds skip the color pick and take whatever IndSpec applies by default.
        if (d.size != 1) return IndSpec(kind, p)
        val used = existing.filter { it.kind == kind }.map { it.color(0) }.toSet()
        // A default outside PALETTE, such as ATR's, gives -1 here, so the walk starts at slot 0.
        val base = PALETTE.indexOf(d[0]).coerceAtLeast(0)
        val candidates = (0 until PALETTE.size).map { PALETTE[(base + it) % PALETTE.size] }
        // Fallback when the ring is exhausted. With base 0 and all 7 colors used, this is
        // PALETTE[0]. With one extra custom color also in use, used.size is 8, giving PALETTE[1].
        val pick = candidates.firstOrNull { it !in used } ?: PALETTE[(base + used.size) % PALETTE.size]
        return IndSpec(kind, p, c = listOf(pick))
    }

    /** Default color per series, ordinal-aligned with [seriesNames] and [compute]. */
    fun colors(k: IndKind): List<Long> = when (k) {
        IndKind.MA -> listOf(PALETTE[0])
        IndKind.EMA -> listOf(PALETTE[2])
        IndKind.WMA -> listOf(PALETTE[3])
        IndKind.BOLL -> listOf(SWATCHES[12], PALETTE[0], SWATCHES[12])   // UP/MB/DN: muted bands + amber mid
        IndKind.SAR -> listOf(PALETTE[6])
        IndKind.RSI -> listOf(PALETTE[1])
        IndKind.MACD -> listOf(0xFF9CA3AF, PALETTE[2], PALETTE[0])   // HIST/DIF/DEA: gray/sky/amber
        IndKind.KDJ -> listOf(PALETTE[0], PALETTE[2], PALETTE[3])    // K/D/J: amber/sky/pink
        IndKind.STOCHRSI -> listOf(PALETTE[2], PALETTE[0])           // K/D: sky/amber
        IndKind.ATR -> listOf(SWATCHES[7])                           // red
    }

    /** Display label built from name + param values
     *  (“MA 7”, “BOLL 20 2”, “MACD 12 26 9”, “ATR 14”). */
    fun label(s: IndSpec): String {
        val ps = params(s.kind).map { fmt(s.v(it.key), it.int) }
        return (listOf(name(s.kind)) + ps).joinToString(" ")
    }

    /**
     * Int params truncate toward zero, while others drop a trailing ".0", so 2.0 gives "2" and
     * 0.02 gives "0.02".
     */
    private fun fmt(v: Double, int: Boolean): String =
        if (int) v.toInt().toString() else v.toString().removeSuffix(".0")

    /** Decode a persisted overlay string ("MA:n=7|BOLL:n=20,k=2").
     *  Returns an ordered list, [NONE] as empty, or null when the string is
     *  blank or any entry doesn't parse — a corrupted entry is not silently
     *  dropped. */
    fun decode(raw: String): List<IndSpec>? {
        if (raw.isBlank()) return null
        // Blank means nothing was saved and yields null, while NONE means the user cleared every
        // overlay and yields an empty list.
        if (raw == NONE) return emptyList()
        // An empty segment, as in "MA||EMA", fails the kind lookup and voids the result.
        return raw.split("|").map { part ->
            val bits = part.split(":")
            val ps = mutableMapOf<String, Double>()
            var cs = emptyList<Long>()
            val name = bits[0].removePrefix("-")
            // Because map is inline, this return exits decode itself, so one unknown kind voids
            // the whole string instead of dropping that entry. Names match the enum name exactly,
            // not the display name from name(), so "StochRSI" would be rejected.
            val k = IndKind.entries.firstOrNull { it.name == name } ?: return null
            // An absent body (no ':') leaves the params empty.
            if (bits.size > 1 && bits[1].isNotEmpty()) for (kv in bits[1].split(",")) {
                val pair = kv.split("=")
                // Rejects "a=b=c" and the empty piece left by a trailing comma, as in "MA:n=7,".
                if (pair.size != 2) return null
                val (key, value) = pair
                // Colors are '.'-separated hex ARGB values. The encoder writes them in uppercase,
                // but either case parses. Long holds 0xFF... values without sign trouble.
                if (key == "c") cs = value.split(".").map { hex -> hex.toLongOrNull(16) ?: return null }
                else ps[key] = value.toDoubleOrNull() ?: return null   // garbled param = corrupted entry
            }
            IndSpec(k, ps, on = !bits[0].startsWith("-"), c = cs)
        }
    }

    /** Encode for persistence: every param of each spec in order, plus its
     *  custom colors, with a leading "-" on indicators switched off; an empty
     *  list encodes as [NONE]. */
    fun encode(v: List<IndSpec>): String =
        if (v.isEmpty()) NONE
        else v.joinToString("|") { s ->
            val ps = params(s.kind).map { "${it.key}=${s.v(it.key)}" } +
                (if (s.c.isEmpty()) emptyList()
                 else listOf("c=" + s.c.joinToString(".") { c -> c.toString(16).uppercase() }))
            (if (s.on) "" else "-") + "${s.kind.name}:${ps.joinToString(",")}"
        }

    /** Compute every series for one overlay spec, aligned to [bars]. */
    fun compute(s: IndSpec, bars: List<Candle>): List<IndSeries> {
        val c = bars.map { it.c }
        val n = seriesNames(s.kind)
        return when (s.kind) {
            IndKind.MA -> listOf(computeOne(n, s, 0, Indicators.sma(c, s.i("n"))))
            IndKind.EMA -> listOf(computeOne(n, s, 0, Indicators.ema(c, s.i("n"))))
            IndKind.WMA -> listOf(computeOne(n, s, 0, Indicators.wma(c, s.i("n"))))
            IndKind.BOLL -> Indicators.bollinger(c, s.i("n"), s.v("k")).let { b ->
                listOf(computeOne(n, s, 0, b.upper), computeOne(n, s, 1, b.middle), computeOne(n, s, 2, b.lower))
            }
            IndKind.SAR -> listOf(computeOne(n, s, 0, Indicators.sar(bars, s.v("step"), s.v("max")), IndDraw.Dots))
            IndKind.RSI -> listOf(computeOne(n, s, 0, Indicators.rsi(c, s.i("n"))))
            IndKind.MACD -> Indicators.macd(c, s.i("f"), s.i("s"), s.i("g")).let { m ->
                listOf(computeOne(n, s, 0, m.histogram, IndDraw.Hist), computeOne(n, s, 1, m.macd), computeOne(n, s, 2, m.signal))
            }
            IndKind.KDJ -> Indicators.kdj(bars, s.i("n"), s.i("m1"), s.i("m2")).let { k ->
                listOf(computeOne(n, s, 0, k.k), computeOne(n, s, 1, k.d), computeOne(n, s, 2, k.j))
            }
            IndKind.STOCHRSI -> Indicators.stochRsi(c, s.i("rn"), s.i("sn"), s.i("sk"), s.i("sd")).let { k ->
                listOf(computeOne(n, s, 0, k.k), computeOne(n, s, 1, k.d))
            }
            IndKind.ATR -> listOf(computeOne(n, s, 0, Indicators.atr(bars, s.i("n"))))
        }
    }

    private fun computeOne(names: List<String>, spec: IndSpec, i: Int, v: List<Double?>, draw: IndDraw = IndDraw.Line): IndSeries =
        IndSeries(names.getOrNull(i), v, draw, spec.color(i))
}
