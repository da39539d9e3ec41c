package net.telnoza.shared

/** A computed line/bars ready to render (null = warm-up gap for that bar). */
data class IndSeries(val name: String?, val values: List<Double?>, val draw: IndDraw, val color: Long)
