package net.telnoza.shared

/**
 * Tier 規則：[stepMinutes] 梯度（分鐘）、[cutoffSeconds] 截止（秒）。
 */
data class TierRule(
    val stepMinutes: Int,
    val cutoffSeconds: Int,
)
