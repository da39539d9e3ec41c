package net.telnoza.shared

/** A point in pixel coordinates. */
data class Px(val x: Double, val y: Double)
