/*
 * Bundles four measured values into one immutable record compared by value.
 */
package net.telnoza.shared

data class Measured(val dp: Long, val pct: Double, val bars: Int, val dtSec: Long)
