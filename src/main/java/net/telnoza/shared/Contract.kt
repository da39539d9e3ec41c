package net.telnoza.shared

/** Trading contract parameters: durations, window, minimum, and whether
 *  trading is open or closed.
 *
 * `sides` maps contract code → side. `rangeHalf`, `barrierOffset` and
 * `serverNowMs` are null when not provided.
 *
 * `slotMode` picks how trading is timed: 1 = rolling, 0 = fixed
 * (see [fixed]), where `expiries` lists the tradable slots.
 */
data class Contract(
    val durations: List<Duration>,
    val stepsMinutes: List<Int>,
    val lockSeconds: Int,
    val aheadMinutes: Int,
    val minAmount: Long,
    val maxConcurrent: Int,
    val open: Boolean = true,
    val closedReason: String = "",
    val sides: Map<Int, Int> = emptyMap(),
    val rangeHalf: Long? = null,
    val barrierOffset: Long? = null,
    val slotMode: Int = 1,
    val serverNowMs: Long? = null,
    val expiries: List<SlotExpiry> = emptyList(),
    val tierRules: List<TierRule> = emptyList(),
) {
    /**
     * True only when slotMode is exactly 0, so every other value, not just 1, counts as rolling
     * rather than fixed. It is recomputed from slotMode on each read.
     */
    val fixed: Boolean get() = slotMode == 0
}
