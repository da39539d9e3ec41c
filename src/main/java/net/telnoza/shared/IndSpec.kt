package net.telnoza.shared

/**
 * An indicator instance: a [kind], its params [p], enabled flag, and optional
 * per-series color overrides (one per series).
 */
data class IndSpec(
    val kind: IndKind,
    val p: Map<String, Double> = emptyMap(),
    val on: Boolean = true,
    val c: List<Long> = emptyList(),
) {
    /** Resolve the color for series [i]: override if set, else the kind default. */
    fun color(i: Int): Long = Ind.colors(kind).let { d -> c.getOrNull(i) ?: d.getOrElse(i) { d.first() } }

    /** Param value, falling back to the kind's declared default. */
    fun v(key: String): Double = p[key] ?: (Ind.params(kind).firstOrNull { it.key == key }?.def ?: 0.0)
    /**
     * Truncates toward zero, so 14.9 becomes 14; a key with no value and no declared default
     * yields 0.
     */
    fun i(key: String): Int = v(key).toInt()
}
