package net.telnoza.shared

/**
 * Display formatters. Basis points (100 bp = 1%) stay integers; the bp
 * formatters are pure long division, no floats.
 */
object Fmt {
  /**
   * Human-scale USD for big numbers: "$12.3M" / "$151K" from a million /
   * thousand up. Sub-$K values render exactly like [Money.usd].
   */
  fun usdBig(micro: Long): String {
    val u = micro / 1_000_000.0 // display conversion only
    val a = if (u < 0) -u else u
    // Thresholds test the magnitude, so negatives also get M/K. The K branch truncates toward
    // zero: 151,900 dollars gives "$151K".
    return if (a >= 1_000_000) "$" + round1(u / 1_000_000) + "M"
    else if (a >= 1_000) "$" + (u / 1_000).toLong() + "K" else Money.usd(micro)
  }

  /** One-decimal format. */
  private fun round1(v: Double): String {
    val x = (kotlin.math.round(v * 10) / 10.0)
    val whole = x.toLong()
    // Re-rounding x * 10 stops float error such as 12.2999… from giving a wrong last digit.
    val frac = kotlin.math.round((if (x < 0) -x else x) * 10).toLong() % 10
    return "$whole.$frac"
  }

  /** 1234 → "12.3%" / 50 → "0.5%" (one decimal, rounded half-up). */
  fun pct(bp: Int): String = "${tenths(bp)}%"

  /** 10000 → "1.00×" / 12345 → "1.23×". */
  fun multiplier(bp: Int): String {
    val neg = bp < 0
    // Widened to Long so negating Int.MIN_VALUE cannot overflow.
    val v = if (neg) -bp.toLong() else bp.toLong()
    var cents = v / 100 // hundredths, half-up to two decimals
    // 12,355 gives 123 remainder 55, which rounds up to 124, so "1.24×".
    if (v % 100 >= 50) cents += 1
    val whole = cents / 100
    val frac = cents % 100
    return buildString {
      if (neg) append('\u2212') // U+2212 MINUS SIGN
      append(whole)
      append('.')
      if (frac < 10) append('0')
      append(frac)
      append('\u00D7') // ×
    }
  }

  /** Signed variant: 300 → "+3.0%". */
  fun pctSigned(bp: Int): String = (if (bp < 0) "\u2212" else "+") + "${tenths(kotlin.math.abs(bp))}%"

  /** Signed delta relative to a base, two decimals: 305 of 1234 → "+24.72%".
    * One integer multiply-add-divide (half-up), no floats. */
  fun pctSignedOf(delta: Long, base: Long): String {
    // A zero base would divide by zero, so this renders as no change.
    if (base == 0L) return "+0.00%"
    val neg = delta < 0
    val n = if (neg) -delta else delta
    val hundredths = (n * 10_000 + base / 2) / base // basis points of base, half-up
    val whole = hundredths / 100
    val frac = hundredths % 100
    return (if (neg) "\u2212" else "+") +
      "$whole.${if (frac < 10) "0$frac" else "$frac"}%"
  }

  /** Signed to two decimals: 423 → "+4.23%" / -50 → "−0.50%". */
  fun pctSigned2(bp: Int): String {
    val n = if (bp < 0) -bp else bp
    val frac = n % 100
    return (if (bp < 0) "\u2212" else "+") + "${n / 100}.${if (frac < 10) "0$frac" else "$frac"}%"
  }

  /** Shared round-half-up-to-one-decimal: 250 → "2.5". */
  private fun tenths(bp: Int): String {
    // 1,234 gives 1,239 / 10 = 123, so "12.3"; 1,235 gives 124, so "12.4".
    val n = (bp + 5) / 10 // tenths of a percent, rounds half-up
    return "${n / 10}.${n % 10}"
  }

  /** A duration label: whole days "1d", whole hours "4h", whole minutes "5m", else seconds "30s". */
  fun durLabel(seconds: Int): String = when {
    // The largest unit is tested first, so 86,400 gives "1d", not "24h". Zero and negatives fall
    // through to seconds.
    seconds > 0 && seconds % 86400 == 0 -> "${seconds / 86400}d"
    seconds > 0 && seconds % 3600 == 0 -> "${seconds / 3600}h"
    seconds > 0 && seconds % 60 == 0 -> "${seconds / 60}m"
    else -> "${seconds}s"
  }
}
