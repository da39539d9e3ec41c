package net.telnoza.shared

/** One asset's share, in basis points. */
data class AssetShare(val symbol: String, val shareBp: Int)
