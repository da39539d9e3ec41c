package net.telnoza.shared

import kotlin.math.exp
import kotlin.math.ln

/**
 * Chart Y-axis float math — pure. `fwd`/`inv` transform between price and axis values.
 */
object PriceScale {
    const val Normal = 0
    const val Log = 1
    const val Percent = 2

    /**
     * Forward Y-transform.
     *
     * @param mode [Normal] linear, [Log] natural-log (`v < 1 → 0`), or [Percent] as a % of `base`
     * (`base == 0 → 0`). `base` is the "0%" reference price; only
     * [Normal] takes `v` directly.
     */
    fun fwd(mode: Int, base: Long, v: Double): Double = when (mode) {
        // Clamping keeps ln from going negative or infinite for prices below 1, so exp maps those
        // back to 1, not v.
        Log -> if (v < 1) 0.0 else ln(v)
        // E.g. base 200, v 250 gives 25.0, and inv returns 250.
        Percent -> if (base == 0L) 0.0 else ((v / base) - 1.0) * 100.0
        else -> v
    }

    /** Inverse Y-transform — inverse of [fwd] for the same `mode`/`base`. */
    fun inv(mode: Int, base: Long, y: Double): Double = when (mode) {
        Log -> exp(y)
        Percent -> if (base == 0L) 0.0 else base * (1.0 + y / 100.0)
        else -> y
    }

    /** True ⇒ this mode needs a `base` (the % reference) before it can be drawn. */
    fun needsBase(mode: Int): Boolean = (mode == Percent)
}
