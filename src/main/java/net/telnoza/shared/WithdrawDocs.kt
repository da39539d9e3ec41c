package net.telnoza.shared

/** When a withdrawal needs identity documents.
 *
 *  A documented account (`kycState` 2, or `verifyLevel` ≥ 2) never
 *  needs docs. */
object WithdrawDocs {

    fun docsOk(me: Me): Boolean = me.kycState == 2 || me.verifyLevel >= 2

    /** Why docs are needed: one payout over the `docSingle` cap, or
     *  paid total plus this payout over the `docTotal` cap — or none. */
    enum class Need { NONE, SINGLE, TOTAL }

    fun need(me: Me?, micro: Long): Need = when {
        // A missing account, a documented account or a non-positive amount never needs docs.
        me == null || docsOk(me) || micro <= 0 -> Need.NONE
        // A zero cap disables that check. SINGLE is tested first, so an amount over both caps
        // reports SINGLE.
        me.docSingle > 0 && micro > me.docSingle -> Need.SINGLE
        // The cap is compared strictly, so landing exactly on it is allowed.
        me.docTotal > 0 && me.paidTotal + micro > me.docTotal -> Need.TOTAL
        else -> Need.NONE
    }

    fun needsDocs(me: Me?, micro: Long): Boolean = need(me, micro) != Need.NONE

    /** Did this send hit the KYC gate? Compares the trimmed code
     *  case-insensitively. A null result never trips it. */
    fun isKycBlock(r: WithdrawResult?): Boolean =
        r != null && r.blocked && r.blockCode.trim().equals("kyc", ignoreCase = true)

    /** Dollars rounded to whole-dollar precision, without a ".00" suffix. */
    fun usd0(micro: Long): String =
        Money.usd(((micro + 500_000L) / Money.MICRO) * Money.MICRO).removeSuffix(".00")

    /** The gate's explainer line: SINGLE and TOTAL carry different
     *  templates (`{single}`/`{total}` substituted here); anything else
     *  falls back to [kycFallback]. */
    fun text(
        me: Me?,
        need: Need,
        singleTemplate: String,
        totalTemplate: String,
        kycFallback: String,
    ): String = when {
        // The cap is re-checked so a zero cap never fills the template and falls back instead.
        me != null && need == Need.SINGLE && me.docSingle > 0 ->
            singleTemplate.replace("{single}", usd0(me.docSingle))
        me != null && need == Need.TOTAL && me.docTotal > 0 ->
            totalTemplate.replace("{total}", usd0(me.docTotal))
        else -> kycFallback
    }
}
