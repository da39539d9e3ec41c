package net.telnoza.shared

/** One editable indicator parameter with its default and bounds. */
data class IndParam(val key: String, val def: Double, val min: Double, val max: Double, val int: Boolean = true)
