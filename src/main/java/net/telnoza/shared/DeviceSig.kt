/*
 * Signs outgoing device requests. A request's timestamp, nonce, upper-cased method, path with
 * query and body hash are joined into canonical text. The text is signed with a DeviceKey, and the
 * DER signature becomes a fixed 64-byte r||s value sent as base64 in PT-D-SIG. needsSig decides
 * whether a request is signed at all. verify works the other way, rebuilding DER from raw r||s so
 * the standard Java verifier can check it.
 */
package net.telnoza.shared

import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

/**
 * 裝置簽章協定：P-256、DER 簽章轉 raw 與 header 組裝。
 * DER(ECDSA-Sig-Value) ↔ raw r||s；kid = sha256(原始 SPKI) 前 16 bytes hex；canonical =
 * `PTD1\nTS\nNONCE\nMETHOD\nPATH?Q\nhex(sha256 body)`。
 */
object DeviceSig {
  /**
   * These four names are the map keys that headers returns, in this order.
   */
  const val KID = "PT-D-KID"
  const val TS = "PT-D-TS"
  const val NONCE = "PT-D-NONCE"
  const val SIG = "PT-D-SIG"

  /** 綁定端點 — 豁免自身簽章。 */
  const val BIND_PATH = "/v1/me/device-key"

  /**
   * The kid is always 32 lowercase hex characters, because hex doubles the 16 kept bytes.
   */
  fun kid(spki: ByteArray): String = hex(sha256(spki).copyOf(16))

  /**
   * The path and query are taken verbatim, so any change in encoding or parameter order changes
   * the signed text and the signature.
   */
  fun canonical(ts: Long, nonce: String, method: String, pathWithQuery: String, body: ByteArray): String =
    "PTD1\n$ts\n$nonce\n${method.uppercase()}\n$pathWithQuery\n${hex(sha256(body))}"

  /**
   * 發請求前呼叫：寫變更（非 GET）且非 `/v1/auth/` 才需簽。
   * 變更也例外 BIND_PATH。
   */
  fun needsSig(method: String, path: String): Boolean =
    !method.equals("GET", ignoreCase = true) &&
      !path.startsWith("/v1/auth/") &&
      path.substringBefore('?') != BIND_PATH

  /**
   * 16 random bytes give a 32-character hex nonce; a caller may pass its own SecureRandom.
   */
  fun nonce(rnd: java.security.SecureRandom = java.security.SecureRandom()): String =
    hex(ByteArray(16).also { rnd.nextBytes(it) })

  /**
   * 以 [key] 簽 canonical，回傳寫進請求 header 的四行：PT-D-KID / PT-D-TS / PT-D-NONCE /
   * PT-D-SIG(raw r||s base64)。
   */
  fun headers(
    key: DeviceKey,
    method: String,
    pathWithQuery: String,
    body: ByteArray,
    ts: Long,
    nonce: String = nonce(),
  ): Map<String, String> {
    // The same ts and nonce go into both the signed text and the returned headers, so the values
    // sent are exactly the ones signed.
    val canonical = canonical(ts, nonce, method, pathWithQuery, body)
    // The canonical text is signed as UTF-8, and the DER result is flattened to 64 bytes before
    // base64.
    val raw = derToRaw(key.signDer(canonical.toByteArray(Charsets.UTF_8)))
    // linkedMapOf keeps the insertion order KID, TS, NONCE, SIG.
    return linkedMapOf(
      KID to kid(key.spki),
      TS to ts.toString(),
      NONCE to nonce,
      SIG to b64(raw),
    )
  }

  // P-256 ECDSA = DER(SEQUENCE{r INTEGER, s INTEGER}) → raw r||s 各補零到 32 bytes。
  fun derToRaw(der: ByteArray): ByteArray {
    require(der.size >= 8 && der[0] == 0x30.toByte()) { "不是 ECDSA DER" }
    var i = 2
    // A high bit in the length byte means long form, where the low bits count the length bytes
    // that follow; for example, 0x81 puts the first INTEGER at index 3.
    if (der[1].toInt() and 0x80 != 0) i = 2 + (der[1].toInt() and 0x7f)
    fun readInt(): ByteArray {
      require(der[i] == 0x02.toByte()) { "不是 INTEGER" }
      // The length is masked to read as unsigned 0..255.
      val len = der[i + 1].toInt() and 0xff
      val v = der.copyOfRange(i + 2, i + 2 + len)
      i += 2 + len
      val t = v.dropWhile { it.toInt() == 0 }.toByteArray()  // DER 為避免「看起來是負數」而前置 pad 的 0x00
      require(t.size <= 32) { "整數超過 32 bytes" }
      return ByteArray(32 - t.size) + t                       // 左補零至 32
    }
    // r is read before s because readInt advances i; the result is always 64 bytes.
    return readInt() + readInt()
  }

  // 獨立驗簽（raw r||s → DER 後以 SHA256withECDSA 驗）；任何例外皆回 false。
  fun verify(spki: ByteArray, data: ByteArray, raw: ByteArray): Boolean = runCatching {
    // If the SPKI cannot be parsed, the exception is caught by runCatching and verify returns
    // false.
    val pub = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(spki))
    val sig = Signature.getInstance("SHA256withECDSA")
    sig.initVerify(pub)
    sig.update(data)
    sig.verify(rawToDer(raw))
  }.getOrDefault(false)

  private fun rawToDer(raw: ByteArray): ByteArray {
    fun enc(x: ByteArray): ByteArray {
      var t = x.dropWhile { it.toInt() == 0 }.toByteArray()
      // An all-zero half is encoded as a single 0x00.
      if (t.isEmpty()) t = byteArrayOf(0)
      if (t[0].toInt() and 0x80 != 0) t = byteArrayOf(0) + t  // 負數保護：正號整數前置 0x00
      return byteArrayOf(0x02, t.size.toByte()) + t
    }
    val body = enc(raw.copyOfRange(0, 32)) + enc(raw.copyOfRange(32, 64))
    // Each INTEGER is at most 33 bytes, so the body is at most 70 bytes and fits a single-byte
    // length.
    return byteArrayOf(0x30, body.size.toByte()) + body
  }
}

fun sha256(b: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(b)

fun hex(b: ByteArray): String = b.joinToString("") { "%02x".format(it) }

fun b64(b: ByteArray): String = Base64.getEncoder().encodeToString(b)
