package net.telnoza.shared

import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64

/**
 * Software [DeviceKey]: a P-256 keypair persisted in a [CookieVault] as
 * `b64(PKCS#8 private key).b64(spki)`. Signatures are DER SHA256withECDSA.
 */
class SoftwareDeviceKey(
    private val priv: java.security.PrivateKey,
    override val spki: ByteArray,
) : DeviceKey {
    /**
     * A new Signature per call keeps its init/update state from being shared between callers.
     */
    override fun signDer(data: ByteArray): ByteArray =
        java.security.Signature.getInstance("SHA256withECDSA").run {
            initSign(priv)
            update(data)
            sign()
        }

    /** Persist form: `b64(PKCS#8).b64(spki)`. */
    fun export(): String = b64(priv.encoded) + "." + b64(spki)

    companion object {
        /** Fresh P-256 keypair. */
        fun generate(): SoftwareDeviceKey {
            val kp = java.security.KeyPairGenerator.getInstance("EC").apply {
                initialize(java.security.spec.ECGenParameterSpec("secp256r1"))
            }.generateKeyPair()
            return SoftwareDeviceKey(kp.private, kp.public.encoded)
        }

        /**
         * Loads the persisted key from [vault]. If it is absent or unparseable, a fresh keypair
         * is generated and returned only when the save succeeded and reading the vault back
         * yields the same public key; otherwise null.
         */
        fun loadOrCreate(vault: CookieVault): SoftwareDeviceKey? {
            val raw = vault.load()
            if (raw != null) {
                // A stored value that fails to parse falls through to a fresh key, which is then
                // saved over it.
                `import`(raw)?.let { return it }
            }
            val fresh = generate()
            // A save that throws counts the same as one that returned false.
            val saved = runCatching { vault.save(fresh.export()) }.getOrDefault(false)
            // Trust only what actually round-trips through the vault.
            if (saved && vault.load()?.let { `import`(it) }?.spki?.contentEquals(fresh.spki) == true) return fresh
            // Null means no key survived the round trip, so callers never get a key that would be
            // lost on reload.
            return null
        }

        /** Inverse of [export]; null when the input can't be parsed. */
        fun `import`(s: String): SoftwareDeviceKey? =
            runCatching {
                // The standard Base64 alphabet has no '.', so exactly two parts are required; the
                // require failure becomes null.
                val (p, q) = s.split('.').also { require(it.size == 2) }
                val priv = KeyFactory.getInstance("EC").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(p)))
                // Only the private half goes through KeyFactory; the public half is kept as the
                // decoded bytes.
                SoftwareDeviceKey(priv, Base64.getDecoder().decode(q))
            }.getOrNull()
    }
}
