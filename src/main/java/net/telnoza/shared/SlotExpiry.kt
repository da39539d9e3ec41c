package net.telnoza.shared

/**
 * One tradable fixed-time slot: its wire [expiry] string, the expiry and lock instants (ms), the
 * step it belongs to, and the per-step lock [tiers] when the slot serves several steps.
 */
data class SlotExpiry(
    val expiry: String,
    val expiryMs: Long,
    val lockAtMs: Long,
    val stepMinutes: Int,
    val tiers: List<Tier> = emptyList(),
) {
    /** The lock instant for one step of a tiered slot. */
    data class Tier(val stepMinutes: Int, val lockAtMs: Long)
}
