package net.telnoza.shared

/**
 * A parsed update manifest: the released [version] and [commit], the desktop installers keyed by
 * platform, the Android build and its asset, and the iOS build with its store URL.
 */
data class UpdateManifest(
    val version: String,
    val commit: String,
    val desktop: Map<String, UpdateAsset>,
    val androidVersionCode: Int,
    val android: UpdateAsset?,
    val iosBuild: Int,
    val iosUrl: String,
)
