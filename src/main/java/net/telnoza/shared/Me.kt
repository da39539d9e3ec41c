/*
 * Holds one account's identity, verification, withdrawal and balance values as an immutable
 * record, so updated values come from copy.
 */
package net.telnoza.shared

/**
 * Only the leading fields are required; omitted amounts default to zero, fixedAtStake and demo to
 * null, and features to Features.ALL_ON.
 */
data class Me(
    val id: Long, val email: String, val name: String, val emailVerified: Boolean,
    val state: Int, val stateLabel: String, val canWithdraw: Boolean, val withdrawBlockCode: String,
    val totpOn: Boolean, val verifyLevel: Int, val verifyLevelLabel: String,
    val cash: Long = 0, val held: Long = 0, val total: Long = 0,
    val fixedAtStake: Long? = null, val marketValue: Long = 0, val marketValueAvailable: Boolean = false,
    val allocating: Long = 0, val docNeeded: Boolean = false, val demo: DemoStatus? = null,
    val features: Features = Features.ALL_ON, val showInWins: Boolean = true,
    /** Null when not set. */
    val hideQuickOrder: Boolean? = null,
    val kycState: Int = 0, val docSingle: Long = 0, val docTotal: Long = 0, val paidTotal: Long = 0
)
