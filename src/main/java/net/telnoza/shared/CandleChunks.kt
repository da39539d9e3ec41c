package net.telnoza.shared

import java.security.MessageDigest

/**
 * Content-addressed chunk framing: which intervals are cacheable, the chunk length and start grid,
 * the canonical body form, its parser and its SHA-256. Only the fixed [SEC] steps are cacheable;
 * other intervals have no chunk length. The canonical chunk is `tSec,o,h,l,c,n\n` (epoch SECONDS),
 * hashed by [sha256Hex].
 */
object CandleChunks {
    /** The fixed candle steps in seconds — the cacheable set is EXACTLY these. Others: no length. */
    private val SEC = mapOf("1m" to 60L, "3m" to 180L, "5m" to 300L, "15m" to 900L, "30m" to 1800L,
        "1h" to 3600L, "4h" to 14400L, "1d" to 86400L)

    /** Candles per chunk; chunk starts lie on this grid. */
    const val PER_CHUNK = 1440
    /** Chunk length cap in seconds (30d); only binds for `1d`. See [lenMs]. */
    private const val MAX_CHUNK_SEC = 30L * 24 * 3600

    /** True iff [wire] is a fixed step the cache MAY frame into content-addressed chunks. */
    fun cacheable(wire: String): Boolean = wire in SEC

    /** Fixed step in ms for a cacheable [wire], else null. */
    fun stepMs(wire: String): Long? = SEC[wire]?.times(1000)

    /** Chunk WINDOW length in ms = min(step*1440, 30d), or null if [wire] is not cacheable. */
    fun lenMs(wire: String): Long? = SEC[wire]?.let { minOf(it * PER_CHUNK, MAX_CHUNK_SEC) * 1000 }

    /** Start (ms, chunk-aligned) of the chunk CONTAINING [tMs]: start = floor(t/len)*len. */
    fun startOf(tMs: Long, wire: String): Long {
        // Only the fixed steps have a chunk length, so a non-cacheable wire throws
        // IllegalStateException here instead of returning a start.
        val len = lenMs(wire) ?: error("not cacheable: $wire")
        // floorDiv rounds toward negative infinity, so times before the epoch still land on a
        // start at or before t. For 5m, len is 300*1440 s = 432,000,000 ms, so t = 1,000,000,000
        // gives start 864,000,000.
        return Math.floorDiv(tMs, len) * len
    }

    // ── canonicalization + hashing ──────────
    /** Canonical on-disk/hash form: one `tSec,o,h,l,c,n\n` line per [Bar], ascending time, epoch SECONDS. */
    fun canonical(bars: List<Bar>): String = buildString {
        // Sorting makes the body, and so its hash, independent of input order. Duplicate times are
        // kept. Sub-second milliseconds are truncated, so only whole-second bars round-trip
        // through parse.
        bars.sortedBy { it.tMs }.forEach { append(it.tMs / 1000).append(',').append(it.o).append(',')
            .append(it.h).append(',').append(it.l).append(',').append(it.c).append(',').append(it.n).append('\n') }
    }

    /**
     * Parse a canonical chunk body back into [Bar]s, or null if ANY line/number is malformed. Lenient
     * by design: a corrupt cached body surfaces as `null` instead of throwing.
     */
    fun parse(s: String): List<Bar>? = runCatching {
        // Blank lines, including the one after the final newline, are dropped rather than
        // rejected.
        s.split('\n').filter { it.isNotEmpty() }.map { line ->
            val p = line.split(',')
            // A failed require or toLong throws inside runCatching, which turns the whole parse
            // into null.
            require(p.size == 6)
            // Seconds are scaled back to ms to match Bar.tMs.
            Bar(p[0].toLong() * 1000, p[1].toLong(), p[2].toLong(), p[3].toLong(), p[4].toLong(), p[5].toInt())
        }
    }.getOrNull()

    /** Lowercase SHA-256 hex of a canonical body. */
    fun sha256Hex(s: String): String =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    // ── CANONICAL SIGNED MESSAGE: newline-joined version tag, symbol, wire, start (seconds), bar count
    // and [sha] = SHA-256 hex of the CANONICAL payload body (sha256Hex(canonical(bars))). ─────────
    fun message(symbol: Int, wire: String, startSec: Long, count: Int, sha: String): String =
        "pt-candles-v1\n$symbol\n$wire\n$startSec\n$count\n$sha"
}
