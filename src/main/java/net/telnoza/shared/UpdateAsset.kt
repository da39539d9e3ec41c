package net.telnoza.shared

/**
 * An update download: the asset [url] and its expected [sha256] digest.
 */
data class UpdateAsset(val url: String, val sha256: String)
