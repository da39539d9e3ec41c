package net.telnoza.shared

/** One rendered point for a compact chart.
 *  [price] is the plotted value; [kind] is the entry side; [edge] net edge %, [head] a
 *  display-ready marker label (defaults to [label]), [countdown] the resolve countdown. */
data class ChartEntry(
    val price: Long,
    val kind: Int,
    val label: String,
    val edge: Int = 0,
    val head: String = label,
    val countdown: String = "",
)
