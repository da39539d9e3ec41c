package net.telnoza.shared

import java.security.MessageDigest
import java.util.UUID

/**
 * Anonymous per-install device identity. Pure logic every platform
 * reuses; each app supplies its own persistence via [load].
 */
object DeviceId {
    /** The header carrying the device id. */
    const val HEADER = "X-PT-Device"

    /**
     * 16 to 64 letters, digits, underscores or dashes; ids from fresh and derive are 32 hex
     * characters, so they always match.
     */
    private val SHAPE = Regex("[A-Za-z0-9_-]{16,64}")

    /** True iff [s] is plausibly a device id. */
    fun valid(s: String?): Boolean = s != null && SHAPE.matches(s)

    /** A fresh 32-hex-char id from a random UUID. Dashes stripped:
     *  passes [SHAPE]. */
    fun fresh(): String = UUID.randomUUID().toString().replace("-", "")

    /**
     * A 32-hex id derived deterministically from a stable machine
     * identifier. Domain-separated SHA-256, truncated to 32 hex — passes
     * [valid]. Null for a null or blank identifier.
     */
    fun derive(systemId: String?): String? {
        if (systemId.isNullOrBlank()) return null
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("pt-device:$systemId".toByteArray())
        // The 32 digest bytes give 64 hex characters; take(32) keeps the first 16 bytes.
        return digest.joinToString("") { "%02x".format(it) }.take(32)
    }

    /**
     * Load-or-create through platform hooks: a valid stored id is
     * returned as is, otherwise a fresh one is written (write failures
     * are ignored) and returned.
     */
    fun load(read: () -> String?, write: (String) -> Unit): String {
        val existing = read()
        if (existing != null && valid(existing)) return existing
        val fresh = fresh()
        // A failed write leaves nothing stored, so a later load mints a different id.
        runCatching { write(fresh) }
        return fresh
    }
}
