package net.telnoza.shared

import kotlin.math.roundToLong

/** Pure money formatting. No I/O, no dependencies. Fixed 6-decimal micro units in. */
object Money {
    const val MICRO = 1_000_000L
    const val MAX_AMOUNT = 100_000_000_000_000L

    /** "$1,234.56" */
    fun usd(micro: Long): String {
        val neg = micro < 0
        val v = kotlin.math.abs(micro)
        val whole = v / MICRO
        // Rounding can reach 100 cents: 1_999_995 micro gives 99.9995, which rounds to 100 and
        // carries into "$2.00".
        var cents = ((v % MICRO).toDouble() / 10_000).roundToLong() // 6dp -> cents, round
        var w = whole
        if (cents >= 100) { w += 1; cents -= 100 }
        return (if (neg) "-" else "") + "$" + group(w) + "." + cents.toString().padStart(2, '0')
    }

    /** 1234567 -> "1,234,567" */
    private fun group(n: Long): String {
        val s = n.toString()
        val b = StringBuilder()
        for (i in s.indices) {
            // A comma goes before each digit whose remaining count is a multiple of three:
            // "1234567" becomes "1,234,567".
            if (i > 0 && (s.length - i) % 3 == 0) b.append(',')
            b.append(s[i])
        }
        return b.toString()
    }

    /** Payout percentage above notional, rounded for display: 10526 -> 5. */
    fun payPct(payoutBp: Int): Int = ((payoutBp / 100.0) - 100).roundToLong().toInt()

    /** Exact payout percentage, not rounded: 10304 -> "3.04", 10500 -> "5". */
    fun payExact(payoutBp: Int): String {
        val c = payoutBp - 10_000
        val neg = c < 0
        val a = kotlin.math.abs(c)
        val whole = a / 100
        val frac = a % 100
        val body = when {
            frac == 0 -> "$whole"
            // A trailing zero is trimmed: 10350 gives "3.5".
            frac % 10 == 0 -> "$whole.${frac / 10}"
            else -> "$whole." + if (frac < 10) "0$frac" else "$frac"
        }
        return if (neg && c != 0) "-$body" else body
    }

    /** Full payout amount for a stake (principal + profit), rounded to the nearest micro. */
    fun payout(amountMicro: Long, payoutBp: Int): Long =
        (amountMicro.toDouble() * payoutBp.toDouble() / 10_000).roundToLong()

    // Decimal places vary by the value's price level so tiny prices don't collapse to "0.000":
    // >=100 -> 2dp, >=1 -> 4dp, below 1 -> 5dp.
    private fun dpFor(raw: Long, scale: Int): Int {
        var div = 1L
        // Capping scale at 18 keeps 10^scale within Long range.
        for (i in 0 until scale.coerceIn(0, 18)) div *= 10
        val whole = kotlin.math.abs(raw) / div
        return if (whole >= 100) 2 else if (whole >= 1) 4 else 5
    }

    /** Price, dp chosen from the value's own level (tiny stays 5-dp, big stays 2-dp). */
    fun price(raw: Long, scale: Int): String = priceDp(raw, scale, dpFor(raw, scale))

    /** Price at the decimal places implied by a reference value, so rows within one market (best ask /
     * best bid) render consistently even when their magnitudes differ (e.g. ref 0.59 next to a tiny spread). */
    fun priceLike(raw: Long, ref: Long, scale: Int): String =
        priceDp(raw, scale, dpFor(ref, scale))

    private fun priceDp(raw: Long, scale: Int, dp: Int): String {
        var div = 1L
        for (i in 0 until scale.coerceIn(0, 18)) div *= 10
        val neg = raw < 0
        val v = kotlin.math.abs(raw)
        val whole = v / div
        var pow = 1L
        for (i in 0 until dp) pow *= 10
        var frac = (v % div) * pow / div
        var w = whole
        // Round on the first truncated digit so the final digit is true to the raw value, not floored one ulp low.
        val next = (((v % div) * (pow * 10) / div) % 10)
        if (next >= 5) {
            frac += 1
            // Rounding up can carry into the whole part: raw 999_996 at scale 6 and 5 dp gives
            // frac 99_999, then 100_000, so the result is "1.00000".
            if (frac >= pow) { w += 1; frac = 0 }
        }
        // Negative prices use the Unicode minus sign, which parsePrice also accepts.
        return (if (neg) "−" else "") + group(w) + "." + frac.toString().padStart(dp, '0')
    }

    /** $ amount for buy sizing: up to [MAX_AMOUNT] in 6-dp micro. null = invalid/empty (no precision loss). */
    fun parseAmount(s: String): Long? = parsePrice(s, 6)?.takeIf { it <= MAX_AMOUNT }

    /** Standard digit grouping only when ALL groups after the first are exactly 3. */
    fun commaGroupsOk(s: String): Boolean {
        if (!s.contains(',')) return true
        val dot = s.indexOf('.')
        val ip = if (dot < 0) s else s.substring(0, dot)
        if (dot >= 0 && s.indexOf(',', dot) >= 0) return false // no comma in fraction
        val parts = ip.split(',')
        if (parts.any { p -> p.any { !(it in '0'..'9') } }) return false
        // The first group has 1 to 3 digits, so "1,234" passes while "12,34" and ",123" fail.
        return parts[0].isNotEmpty() && parts[0].length <= 3 && parts.drop(1).all { it.length == 3 }
    }

    private fun isDigits(x: CharSequence) = x.all { it in '0'..'9' }

    /** Parse a user-typed price into micro at [scale]. Plain integer math (no doubles) so e.g.
     * 29.67 never loses precision; commas allowed only in valid digit groups; a sign is
     * accepted as a leading character. Returns null for empty/invalid. */
    fun parsePrice(s: String, scale: Int): Long? {
        var t = s.trim(); if (t.isEmpty()) return null
        var neg = false
        when (t[0]) {
            '-', '−' -> { neg = true; t = t.substring(1).trim() }
            '+' -> { t = t.substring(1).trim() }
        }
        // Spaces are removed only after the sign, so "1 000" and "- 5" both parse.
        t = t.replace("\u00A0", " ").replace(" ", "") // non-breaking / plain spaces
        if (!commaGroupsOk(t)) return null
        t = t.replace(",", "")
        if (t.isEmpty() || t.count { it == '.' } > 1) return null
        val dot = t.indexOf('.')
        val ip = if (dot < 0) t else t.substring(0, dot)
        val fp = if (dot < 0) "" else t.substring(dot + 1)
        // A lone "." is rejected; ".5" and "5." are accepted.
        if (ip.isEmpty() && fp.isEmpty()) return null
        if (!isDigits(ip) || !isDigits(fp)) return null
        val sc = scale.coerceIn(0, 18)
        var div = 1L; for (i in 0 until sc) div *= 10
        val whole = (if (ip.isEmpty()) "0" else ip).toLongOrNull() ?: return null
        // Rejects integer parts that would overflow Long once scaled by 10^scale.
        if (whole > Long.MAX_VALUE / div) return null
        // Extra fraction digits are cut, not rounded: "1.23456789" at scale 6 gives frac 234567.
        val f = (fp + "0".repeat(sc)).substring(0, sc)
        val frac = (if (f.isEmpty()) "0" else f).toLongOrNull() ?: return null
        val micro = whole * div + frac
        return if (neg) -micro else micro
    }
}
