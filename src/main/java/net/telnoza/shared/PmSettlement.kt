package net.telnoza.shared

/**
 * Settlement state of a prediction market: which resolution stage it is at
 * and, where available, the settlement source next to the market.
 */
data class PmSettlement(
    /** Raw stage, e.g. "source_pending" | "source_proposed" | "source_disputed" |
     *  "platform_pending" | "platform_review" — see [Stage] for the typed view. */
    val stage: String,
    /** The official source status. */
    val sourceStatus: String,
    /** Source page; only exposed through [safeUrl]. */
    val url: String,
    /** Relative `/v1/public/pm/markets/{marketId}/source-shot` path; only
     *  exposed through [safeShotPath]. */
    val shotUrl: String = "",
    /** ISO-8601 time of the source capture. */
    val shotAt: String = "",
    /** Outcome value proposed by the resolver (e.g. "0.0396"). */
    val proposedOutcome: String = "",
) {
    /**
     * Unknown covers every stage string not listed in kind, so an unrecognised stage never throws.
     */
    enum class Stage {
        SourcePending,
        SourceProposed,
        SourceDisputed,
        PlatformPending,
        PlatformReview,
        Unknown,
    }

    /**
     * Exact string match, so any unlisted or differently cased stage maps to Unknown.
     */
    val kind: Stage
        get() = when (stage) {
            "source_pending" -> Stage.SourcePending
            "source_proposed" -> Stage.SourceProposed
            "source_disputed" -> Stage.SourceDisputed
            "platform_pending" -> Stage.PlatformPending
            "platform_review" -> Stage.PlatformReview
            else -> Stage.Unknown
        }

    /** True on source_* stages, or on an unknown stage that has a safe url. */
    val fromSource: Boolean get() = stage.startsWith("source_") || (kind == Stage.Unknown && safeUrl != null)
    val safeUrl: String? get() = url.takeIf { it.startsWith("https://polymarket.com/") && ' ' !in it }

    /** The shot path only when it has the exact numeric-id
     *  `/v1/public/pm/markets/{id}/source-shot` shape, otherwise null. */
    val safeShotPath: String? get() = shotUrl.takeIf { Regex("""^/v1/public/pm/markets/\d+/source-shot$""").matches(it) }
}
