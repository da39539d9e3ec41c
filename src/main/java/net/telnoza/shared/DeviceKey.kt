package net.telnoza.shared

/** Per-device signing key. */
interface DeviceKey {
    /** The public key in SPKI DER form. */
    val spki: ByteArray

    /** Sign [data] with the device key, returning a DER-encoded signature. */
    fun signDer(data: ByteArray): ByteArray
}
