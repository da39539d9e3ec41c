package net.telnoza.shared

/**
 * 累進 tier 的單一階。
 * [reachedAt] = 此階達成時間，可缺（null）。
 */
data class TierLevel(
    val tier: Int,
    val name: String,
    val threshold: Long,
    val bonusBp: Int,
    val reachedAt: String?,
)
