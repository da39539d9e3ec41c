package net.telnoza.shared

/**
 * Idempotency-key and error-classification helpers for money-moving calls.
 */
object Idem {
    /** Idem key to send for [sig]: reuse the prior one only while the payload is unchanged. */
    fun keyFor(sig: String, prevSig: String, prevKey: String, fresh: () -> String): String =
        if (prevKey.isNotEmpty() && sig == prevSig) prevKey else fresh()

    // ── sig builders ─────────────────────────────────────────────────────────
    fun binarySig(
        symbol: Int,
        seconds: Int,
        side: Int,
        amountMicro: Long,
        play: Int,
        expiry: String? = null
    ) =
        "bin:$symbol:$seconds:$side:$amountMicro:$play${if (expiry.isNullOrEmpty()) "" else ":$expiry"}"

    /**
     * The prefix keeps a refund from matching a fund of the same trader and amount, so keyFor
     * never reuses a key across them.
     */
    fun quotaSig(traderId: Long, amountMicro: Long, refund: Boolean = false) =
        "${if (refund) "refund" else "fund"}:$traderId:$amountMicro"

    fun withdrawSig(addressId: Long, amountMicro: Long) = "wd:$addressId:$amountMicro"
    fun payinSig(token: String, chain: String, amountMicro: Long) = "pi:$token:$chain:$amountMicro"
    fun pmOrderSig(marketId: Long, outcome: Int, amountMicro: Long, priceBp: Int) =
        "pm:$marketId:$outcome:$amountMicro:$priceBp"

    /**
     * A throw KEEPS the idem key when the call may actually have been
     * accepted server-side, so the next attempt replays instead of
     * double-debiting:
     *  - stale quote → keep;
     *  - definite 4xx reject → drop;
     *  - transport failure, timeout, 429, 408, 5xx → keep.
     */
    fun keepAfter(t: Throwable): Boolean {
        // Drops the key only for a plain 4xx ApiError that isn't a stale quote: 404 gives false,
        // while 408, 429, 503 or any non-ApiError give true.
        if (Quotes.staleBp(t) == null && t is ApiError && t.status in 400..499 && t.status != 408 && t.status != 429) return false
        return true
    }
}
