package net.telnoza.shared

import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-GCM with a random per-seal IV, via the JVM's javax.crypto.
 *
 * The output is `iv(12) ‖ ciphertext ‖ tag(16)`.
 */
class Sealer(key: ByteArray) {
    private val k = SecretKeySpec(key.copyOf(), "AES")
    private val rnd = SecureRandom()

    fun seal(plain: ByteArray, aad: String): ByteArray {
        // A fresh IV per seal, because repeating an IV under one GCM key breaks both secrecy and
        // authentication.
        val iv = ByteArray(12).also(rnd::nextBytes)
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.ENCRYPT_MODE, k, GCMParameterSpec(128, iv))
        // Open must pass the same aad, or the tag check fails and open returns null.
        c.updateAAD(aad.toByteArray())
        return iv + c.doFinal(plain)
    }

    /** Null — not an exception — on any failure, so a corrupt vault degrades to "no session" instead
     *  of crashing the launch read. */
    fun open(data: ByteArray, aad: String): ByteArray? = runCatching {
        // 28 bytes is the 12-byte IV plus the 16-byte tag, so anything shorter cannot be a sealed
        // value.
        require(data.size >= 28)
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.DECRYPT_MODE, k, GCMParameterSpec(128, data.copyOfRange(0, 12)))
        c.updateAAD(aad.toByteArray())
        c.doFinal(data.copyOfRange(12, data.size))
    }.getOrNull()

    companion object {
        /** Load the vault key, minting one on first launch. Null only if a fresh key cannot be persisted. */
        fun load(vault: CookieVault): Sealer? {
            vault.load()?.let { b64 ->
                runCatching { Base64.getDecoder().decode(b64) }.getOrNull()?.let {
                    if (it.size == 32) return Sealer(it)   // never adopt a key of the wrong width
                }
            }
            // An unreadable or wrong-width stored key is replaced here, and data sealed under it
            // no longer opens.
            val fresh = ByteArray(32).also(SecureRandom()::nextBytes)
            return if (vault.save(Base64.getEncoder().encodeToString(fresh))) Sealer(fresh) else null
        }
    }
}
