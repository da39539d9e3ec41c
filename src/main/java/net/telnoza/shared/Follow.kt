package net.telnoza.shared

/** One of the caller's follow allocations. `since` is a timestamp string;
 *  `days` defaults to 0 when absent. */
data class Follow(
  val traderId: Long,
  val multiplierBp: Int,
  val allocated: Long,
  val remaining: Long,
  val since: String,
  val days: Int = 0,
)
