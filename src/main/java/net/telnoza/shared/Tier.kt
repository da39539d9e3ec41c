package net.telnoza.shared

/**
 * 累進 tier 快照。
 *
 * - [nextTier]/[nextThreshold]/[remaining] 為下一級資訊；[maxTier] = 已達最高級。
 * - [levels] = 全階表。
 */
data class Tier(
    val tier: Int,
    val name: String,
    val bonusBp: Int,
    val metric: String,
    val depositBasis: String,
    val current: Long,
    val nextTier: Int?,
    val nextThreshold: Long?,
    val remaining: Long?,
    val maxTier: Boolean,
    val autoUpgrade: Boolean,
    val levels: List<TierLevel>,
)
