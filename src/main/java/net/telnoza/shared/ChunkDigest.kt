package net.telnoza.shared

/**
 * The server-signed digest of one candle chunk: its start (ms), bar count, SHA-256 hex of the
 * canonical body, the base64 raw r||s signature and the id of the signing key.
 */
data class ChunkDigest(
    val startMs: Long,
    val count: Int,
    val sha256: String,
    val sig: String,
    val keyId: String,
)
