/*
 * Checks CandleCache, which returns older bars from a sealed local chunk file when that chunk
 * matches a server digest signed by a trusted key. Otherwise it fetches the bars again and counts
 * the refetch. series holds three days of 1-minute bars. digests signs one ChunkDigest per day
 * with the current signer, and bars counts each fetch so the test can see when the network was
 * used.
 */
package net.telnoza.shared

import java.io.File
import java.nio.file.Files
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class CandleCacheTest {
    private val day = 86_400_000L
    private val t0 = 20_000 * day
    /**
     * This instant lies 2.5 days after t0. The last 100 bars before it therefore start 100 minutes
     * into the third day's second half and all sit in that one day chunk.
     */
    private val toMs = t0 + 2 * day + 12 * 3_600_000
    private var series = (0 until 3 * 1440).map { i -> Bar(t0 + i * 60_000L, 100L + i, 110L + i, 90L + i, 105L + i, 1) }
    private var barCalls = 0
    private val dir: File = Files.createTempDirectory("candles").toFile()

    private fun p256(): KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    private val key = p256()
    /**
     * Swapping this later signs digests with a key the verifier does not hold.
     */
    private var signer = key

    /**
     * Returns the newest limit bars strictly before to, and counts the call.
     */
    private fun bars(limit: Int, to: Long) = series.filter { it.tMs < to }.takeLast(limit).also { barCalls++ }

    /**
     * Produces one digest per day start from from up to to. Each digest signs
     * CandleChunks.message, which takes the start in seconds, the bar count and the body hash. The
     * signature uses the raw P1363 layout that ChunkDigest.sig stores.
     */
    private fun digests(symbol: Int, wire: String, from: Long, to: Long): Pair<String, List<ChunkDigest>> =
        "k1" to (from until to step day).map { start ->
            val inside = series.filter { it.tMs in start until start + day }
            val sha = CandleChunks.sha256Hex(CandleChunks.canonical(inside))
            val sig = Signature.getInstance("SHA256withECDSAinP1363Format").run {
                initSign(signer.private)
                update(CandleChunks.message(symbol, wire, start / 1000, inside.size, sha).toByteArray())
                Base64.getEncoder().encodeToString(sign())
            }
            ChunkDigest(start, inside.size, sha, sig, "k1")
        }

    private val cache = CandleCache(
        DirBlobStore(dir), Sealer(ByteArray(32) { it.toByte() }), DigestVerifier(mapOf("k1" to key.public)), "api.telnoza.example",
        ::digests, { _, _, limit, to -> bars(limit, to) },
    )

    @Test fun `J7 older bars come from a verified local chunk the second time`() {
        val want = series.filter { it.tMs < toMs }.takeLast(100)
        assertEquals(want, cache.older(7, "1m", 100, toMs))
        // The first read has no local chunk, so it fetches and counts one refetch.
        assertEquals(1, cache.refetched)
        val calls = barCalls
        // The second read is served from the verified chunk: refetched stays 1 and bars is not
        // called.
        assertEquals(want, cache.older(7, "1m", 100, toMs))
        assertEquals(1, cache.refetched)
        assertEquals(calls, barCalls)
    }

    @Test fun `a tampered file or a changed digest is fetched again, another key is not trusted`() {
        cache.older(7, "1m", 100, toMs)
        val file = dir.listFiles()!!.single()
        // Changing one byte of the sealed file makes the next read refetch.
        file.writeBytes(file.readBytes().also { it[40] = (it[40] + 1).toByte() })
        cache.older(7, "1m", 100, toMs)
        assertEquals(2, cache.refetched)

        // A new close on the last bar changes that day's digest, so the stored chunk no longer
        // matches. The new value comes back after a third refetch.
        series = series.map { if (it.tMs == toMs - 60_000) it.copy(c = 1) else it }
        assertEquals(1L, cache.older(7, "1m", 100, toMs).last().c)
        assertEquals(3, cache.refetched)

        // With an unknown signer, the bars still come back from the fetch, but no chunk is written
        // and refetched does not move.
        signer = p256()
        dir.listFiles()!!.forEach { it.delete() }
        assertEquals(1L, cache.older(7, "1m", 100, toMs).last().c)
        assertEquals(3, cache.refetched)
        assertTrue(dir.list()!!.isEmpty())
    }
}
