package net.telnoza.shared

/**
 * Client-side candle cache: chunks of bars are stored locally, sealed per
 * file, and checked against server-signed chunk digests before being served.
 *
 * Each cache file holds the signed digest (key id, count, sha256, sig) and
 * the canonical bar text, sealed by [Sealer] with an AAD bound to the host,
 * symbol, wire and chunk start. Without fresh digests a cached chunk is only
 * served if its stored digest still verifies and matches its contents.
 */
class CandleCache(
    private val store: BlobStore,
    private val sealer: Sealer,
    private val verifier: DigestVerifier,
    private val host: String,
    private val fetchDigest: (Int, String, Long, Long) -> Pair<String, List<ChunkDigest>>,
    private val fetchBars: (Int, String, Int, Long) -> List<Bar>,
    private val maxFiles: Int = 3000,
) {
    /** Number of chunks that had to be downloaded because no valid local copy existed. */
    @Volatile var refetched = 0
        private set

    // File names start with the hex of the host hash so files from different hosts don't collide.
    private fun name(s: Int, w: String, c: Long) =
        "${host.hashCode().toUInt().toString(16)}-$s-$w-$c.bin"

    private fun aad(s: Int, w: String, c: Long) = "pt-candles-v1|$host|$s|$w|$c"

    /** At most [limit] bars older than [toMs]. Any cache trouble ⇒ straight
     *  through to [fetchBars], uncached. */
    fun older(symbol: Int, wire: String, limit: Int, toMs: Long): List<Bar> {
        val len = CandleChunks.lenMs(wire) ?: return fetchBars(symbol, wire, limit, toMs)
        // This assumes stepMs is non-null whenever lenMs is.
        val step = CandleChunks.stepMs(wire)!!
        // one extra chunk of slack before the requested span
        val need = toMs - limit.toLong() * step - len
        // Example: toMs 10,000,000, limit 100, step 60,000 and len 3,600,000 give need = 400,000.
        // The start of that chunk is the oldest one read.
        val first = CandleChunks.startOf(need, wire)
        // toMs is exclusive, so a toMs on a chunk boundary does not pull in the chunk starting
        // there.
        val last = CandleChunks.startOf(toMs - 1, wire)
        // the authentication material for [first, last+len)
        val got = runCatching { fetchDigest(symbol, wire, first, last + len) }.getOrNull()
        val digests = got?.second
            // only digests under the current key id that verify are trusted
            ?.filter { it.keyId == got.first && verifier.verify(symbol, wire, it) }
            ?.associateBy { it.startMs }
        val combined = ArrayList<Bar>()
        var s = last
        while (s >= first) {
            val dig = digests?.get(s)
            val chunk = if (dig != null) chunk(symbol, wire, s, len, dig)
                        else offline(symbol, wire, s)
            // One unusable chunk abandons the whole cached read.
            if (chunk == null) return fetchBars(symbol, wire, limit, toMs)
            // Chunks are walked newest first, so each one is prepended. The last chunk may hold
            // bars at or after toMs.
            combined.addAll(0, chunk.filter { it.tMs < toMs })
            if (combined.size >= limit) break // stepping back, more is older
            s -= len
        }
        if (combined.isEmpty()) return fetchBars(symbol, wire, limit, toMs)
        return combined.takeLast(limit)
    }

    // ---- paths ---------------------------------------------------------

    private fun chunk(symbol: Int, wire: String, start: Long, len: Long,
                      d: ChunkDigest): List<Bar>? {
        local(symbol, wire, start)?.let { (bars, sha) ->
            // serve the local copy only if it matches the trusted digest
            if (sha == d.sha256 && bars.size == d.count) return bars
        }
        // This counts every attempt, including failed downloads.
        refetched++
        val bars = download(symbol, wire, start, len, d.count) ?: return null
        val text = CandleChunks.canonical(bars)
        // a download that doesn't match the signed count and hash is not
        // cached; the caller passes through uncached
        if (bars.size != d.count || CandleChunks.sha256Hex(text) != d.sha256) return null
        save(symbol, wire, start, d, text)
        return bars
    }

    /** A chunk read without fresh digests: served only if the stored digest
     *  matches the stored bars and its signature verifies. */
    private fun offline(symbol: Int, wire: String, start: Long): List<Bar>? {
        val (bars, sha, meta) = localWithMeta(symbol, wire, start) ?: return null
        return if (meta.sha256 == sha && verifier.verify(symbol, wire, meta)) bars else null
    }

    private fun local(symbol: Int, wire: String, start: Long): Pair<List<Bar>, String>? {
        val (bars, sha, _) = localWithMeta(symbol, wire, start) ?: return null
        return bars to sha
    }

    private fun localWithMeta(symbol: Int, wire: String, start: Long): Triple<List<Bar>, String, ChunkDigest>? {
        val n = name(symbol, wire, start)
        val raw = store.read(n) ?: return null
        // The AAD names the host, symbol, wire and chunk. A file opened under another key fails
        // and is deleted, including a host whose hash collides in the file name.
        val opened = sealer.open(raw, aad(symbol, wire, start))?.decodeToString()
        // A missing newline yields "", which splits to one field and is rejected. The header order
        // is key id, count, sha256, sig.
        val header = opened?.substringBefore('\n', "")?.split(' ')
        if (opened == null || header == null || header.size != 4) { store.delete(n); return null }
        // unreadable files are deleted rather than kept around
        val text = opened.substringAfter('\n')
        val bars = CandleChunks.parse(text)
        val count = header[1].toIntOrNull()
        if (bars == null || count == null) { store.delete(n); return null }
        return Triple(bars, CandleChunks.sha256Hex(text),
            ChunkDigest(start, count, header[2], header[3], header[0]))
    }

    private fun save(symbol: Int, wire: String, start: Long, d: ChunkDigest, text: String) {
        // header carries the full signed digest and its key id
        val plain = "${d.keyId} ${d.count} ${d.sha256} ${d.sig}\n$text".encodeToByteArray()
        runCatching { store.write(name(symbol, wire, start), sealer.seal(plain, aad(symbol, wire, start))) }
        val files = store.names()
        // Which files go depends on the order of store.names(). Pruning runs even if the write
        // failed.
        if (files.size > maxFiles) files.take(files.size - maxFiles).forEach(store::delete) // prune down to maxFiles
    }

    /** Walk a chunk's range with older-fetches in 500-bar pages back from
     *  the chunk's right edge until nothing older lands inside it.
     *  null = failure ⇒ caller passes through. */
    private fun download(symbol: Int, wire: String, start: Long, len: Long, expect: Int): List<Bar>? {
        // An empty chunk needs no network call.
        if (expect == 0) return emptyList()
        val acc = ArrayList<Bar>()
        var to = start + len
        repeat(8) { // at most 8 pages
            val page = runCatching { fetchBars(symbol, wire, 500, to) }.getOrNull() ?: return null
            val inside = page.filter { it.tMs in start until to }
            acc.addAll(0, inside)
            val oldest = page.minOfOrNull { it.tMs }
            // Stop when a page adds nothing in range, reaches start, or already holds the signed
            // count.
            if (inside.isEmpty() || oldest == null || oldest <= start || acc.size >= expect)
                // Pages may overlap, so bars are deduplicated by timestamp.
                return acc.distinctBy { it.tMs }.sortedBy { it.tMs }
            to = oldest
        }
        // Eight pages of 500 cover at most 4,000 bars.
        return null // runaway guard — pass through uncached
    }
}
