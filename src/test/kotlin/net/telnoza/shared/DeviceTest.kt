/*
 * Checks the device key and request signing. loadOrCreate keeps a software key in a CookieVault,
 * DeviceSig builds signed headers and verifies them against the canonical request text, and
 * needsSig picks the routes that need a signature. It also checks DeviceId loading and derivation,
 * and the Sealer's authenticated seal and open.
 */
package net.telnoza.shared

import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class DeviceTest {
    @Test fun `J19 device key, signed request headers, device id and sealer`() {
        val vault = MemVault()
        val key = SoftwareDeviceKey.loadOrCreate(vault)!!
        // A second load returns the same public key, so the first call stored it.
        assertContentEquals(key.spki, SoftwareDeviceKey.loadOrCreate(vault)!!.spki)

        val body = """{"amount":5000000}""".encodeToByteArray()
        // The lowercase method is upper-cased in the canonical text. The 64-byte signature
        // verifies only over that exact text, so changing the query fails.
        val h = DeviceSig.headers(key, "post", "/v1/orders?demo=0", body, ts = 1_796_860_800, nonce = "n-1")
        assertEquals(DeviceSig.kid(key.spki), h[DeviceSig.KID])
        val signed = DeviceSig.canonical(1_796_860_800, "n-1", "POST", "/v1/orders?demo=0", body).toByteArray()
        val sig = Base64.getDecoder().decode(h[DeviceSig.SIG])
        assertEquals(64, sig.size)
        assertTrue(DeviceSig.verify(key.spki, signed, sig))
        assertFalse(DeviceSig.verify(key.spki, DeviceSig.canonical(1_796_860_800, "n-1", "POST", "/v1/orders?demo=1", body).toByteArray(), sig))
        assertTrue(DeviceSig.needsSig("POST", "/v1/orders"))

        var stored: String? = "short"
        // "short" is not a valid id, so a new one is written. The next load reads it back without
        // writing.
        val id = DeviceId.load({ stored }, { stored = it })
        assertTrue(DeviceId.valid(id))
        assertEquals(id, DeviceId.load({ stored }, { error("no second write") }))
        assertEquals(DeviceId.derive("machine-1"), DeviceId.derive("machine-1"))

        val keys = MemVault()
        val sealed = Sealer.load(keys)!!.seal("refresh".encodeToByteArray(), "aad")
        assertEquals("refresh", Sealer.load(keys)!!.open(sealed, "aad")!!.decodeToString())
        // Opening with different associated data yields null.
        assertNull(Sealer.load(keys)!!.open(sealed, "other"))
    }

    @Test fun `keys that cannot be kept are refused`() {
        assertNull(SoftwareDeviceKey.loadOrCreate(NoCookieVault))
        val forgetful = object : CookieVault {
            override fun load() = "garbled"
            override fun save(value: String) = true
            override fun clear() {}
        }
        // A vault that reports a save but loads garbled text gives no key.
        assertNull(SoftwareDeviceKey.loadOrCreate(forgetful))
        assertNull(Sealer.load(NoCookieVault))
        // A stored 16-byte key is not kept, and load writes a replacement.
        val narrow = MemVault().apply { value = b64(ByteArray(16)) }
        Sealer.load(narrow)
        assertNotEquals(b64(ByteArray(16)), narrow.value)
        // GET requests, the refresh route and the device-key route, even with a query, need no
        // signature.
        assertFalse(DeviceSig.needsSig("GET", "/v1/orders"))
        assertFalse(DeviceSig.needsSig("POST", "/v1/auth/refresh"))
        assertFalse(DeviceSig.needsSig("PUT", "/v1/me/device-key?rotate=1"))
        // Blank input derives nothing.
        assertNull(DeviceId.derive(" "))
        assertFalse(DeviceId.valid("has space in it 12345"))
    }
}
