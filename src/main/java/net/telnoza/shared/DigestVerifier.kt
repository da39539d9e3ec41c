/*
 * Checks that a candle-chunk digest was signed by one of a set of P-256 public keys, chosen by the
 * digest's keyId. The signed message is rebuilt from the symbol, the wire string, the start time
 * in seconds, the count and the hash. The 64-byte raw signature is then re-encoded as DER for the
 * verifier.
 */
package net.telnoza.shared

import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

/**
 * 對行情摘要簽章 (ECDSA P-256 / SHA256withECDSA) 驗章。
 *
 * 重算 [CandleChunks.message] 後驗 [ChunkDigest.sig]：
 *  - **fail-closed**：key 不在 keys / sig 長度不對 / base64 壞 / 驗章例外 → false。
 *  - **多把公鑰**：依摘要塊的 keyId 選公鑰，故可與多把公鑰並存。
 */
class DigestVerifier(private val keys: Map<String, PublicKey>) {
  fun verify(symbol: Int, wire: String, d: ChunkDigest): Boolean = runCatching {
    val pub = keys[d.keyId] ?: return false
    val raw = Base64.getDecoder().decode(d.sig)
    if (raw.size != 64) return false
    val sig = Signature.getInstance("SHA256withECDSA")
    sig.initVerify(pub)
    // The start time enters the message as startMs / 1000, and toByteArray encodes the message as
    // UTF-8.
    sig.update(CandleChunks.message(symbol, wire, d.startMs / 1000, d.count, d.sha256).toByteArray())
    sig.verify(rawToDer(raw))
  }.getOrDefault(false)

  companion object {
    // 內建公鑰 — P-256 SubjectPublicKeyInfo base64。
    val PINNED: Map<String, String> = mapOf(
      "k1" to "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEdsWhI9vJTC247rmorVC+E6ejhZD6nTN1TsAwe6jcCZngl8tj/0zYa0wcxPlJAMdL61TmwO7dhJCGKq38+xwJoQ==",
    )

    // A bad base64 string or key here throws at construction, unlike verify, which returns false.
    fun fromSpki(m: Map<String, String>): DigestVerifier {
      return DigestVerifier(m.mapValues { (_, b64) ->
        KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(b64)))
      })
    }

    /** raw r||s(各 32 bytes)→ DER，讓 SHA256withECDSA 可驗。 */
    internal fun rawToDer(raw: ByteArray): ByteArray {
      // 去掉前導零（至少留一個 byte），最高位為 1 時前置 0x00。
      fun int(b: ByteArray): ByteArray {
        var i = 0
        // Leading zeros are skipped, but at least one byte is kept; 32 zero bytes become a single
        // 0x00.
        while (i < b.size - 1 && b[i] == 0.toByte()) i++
        val v = b.copyOfRange(i, b.size)
        // A negative Byte means the high bit is set, so 0x00 is prepended to keep the integer
        // positive.
        return if (v[0] < 0) byteArrayOf(0) + v else v
      }
      val r = int(raw.copyOfRange(0, 32))
      val s = int(raw.copyOfRange(32, 64))
      val body = byteArrayOf(0x02, r.size.toByte()) + r + byteArrayOf(0x02, s.size.toByte()) + s
      return byteArrayOf(0x30, body.size.toByte()) + body
    }
  }
}
