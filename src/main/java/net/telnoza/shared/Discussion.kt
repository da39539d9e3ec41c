/*
 * Market discussion-board rules and formatting helpers with no UI dependency: body-length counting
 * and send gating, share-amount formatting, holding labels, relative post time and counter updates
 * after like or reply responses. myHold collapses a user's positions into one PmHold, which
 * holdLabel (via sharesText) and holdSide then read. Every function is pure and the object keeps
 * no mutable state, so calls can happen in any order.
 */
package net.telnoza.shared

/**
 * 市場留言版的共用常數/規則，只放與 UI 無關的邏輯。
 */
object Discussion {
    /** 單則留言內文長度上限 */
    const val MAX_BODY = 1000

    /** 排序維度 */
    const val SORT_NEW = "new"
    const val SORT_HOT = "hot"

    /** 每頁留言則數 */
    const val PAGE = 20

    /** 檢舉理由（value → 顯示文字） */
    val REPORT_REASONS: List<Pair<Int, String>> = listOf(
        1 to "違規導流",
        2 to "內幕消息聲稱",
        3 to "人身攻擊",
        4 to "垃圾廣告",
    )

    /** 後端錯誤碼 */
    const val MUTED = "DISCUSSION_MUTED"
    const val CLOSED = "DISCUSSION_CLOSED"
    const val NEW_LIMIT = "DISCUSSION_NEW_LIMIT"

    /** 市場狀態 >= 3 → 唯讀 */
    fun readOnly(marketStatus: Int): Boolean = marketStatus >= 3

    /**
     * 內文「字數」：以 Unicode 碼點計，成對的 surrogate（如 emoji）算 1。
     */
    fun length(s: String): Int {
        var n = 0
        var i = 0
        while (i < s.length) {
            val c = s[i]
            // Counts code points: a valid high/low surrogate pair advances two chars but counts
            // once, while a lone surrogate counts as one; for example "a😀" has s.length 3 and
            // returns 2.
            i += if (c.isHighSurrogate() && i + 1 < s.length && s[i + 1].isLowSurrogate()) 2 else 1
            n++
        }
        return n
    }

    /** 送出鍵可否亮起：內文去頭尾後（碼點數）落在 1…MAX_BODY。 */
    fun canSend(body: String): Boolean {
        // Trimming first makes a whitespace-only body count 0, so the send key stays off.
        val n = length(body.trim())
        return n in 1..MAX_BODY
    }

    /** 股數（micro）→ 去尾零、千分位字串（例 "1,250.5"）。 */
    fun sharesText(micro: Long): String {
        val neg = micro < 0
        val a = Math.abs(micro)
        // Integer division by 10000 with +5000 rounds half up to hundredths of a share; for
        // example 1_250_500_000 becomes 125050, giving whole 1250 and frac 50, printed as
        // "1,250.5".
        val v = (a + 5000) / 10000   // 四捨五入到 0.01
        val whole = v / 100
        val frac = v % 100
        val s = StringBuilder()
        val ws = whole.toString()
        for ((i, ch) in ws.withIndex()) {
            // A comma goes before a digit whenever the digits remaining from it are a multiple of
            // three, so "1250" becomes "1,250".
            if (i > 0 && (ws.length - i) % 3 == 0) s.append(',')
            s.append(ch)
        }
        if (frac != 0L) {
            s.append('.')
            // padStart keeps a leading zero (5 becomes "05"), and trimEnd only strips trailing
            // zeros; frac is nonzero here, so the text never becomes empty.
            s.append(frac.toString().padStart(2, '0').trimEnd('0'))
        }
        // The sign is added only when the rounded value is nonzero, so tiny negatives print "0"
        // instead of "-0".
        return (if (neg && v != 0L) "-" else "") + s.toString()
    }

    /** 持倉註記文字（結果名 / 股數），套入範本的 {o} / {n}。無持倉給 `none`。 */
    fun holdLabel(
        hold: PmHold?,
        outcomes: List<String>,
        tmpl: String,
        none: String,
    ): String {
        if (hold == null) return none
        // A missing index or blank outcome name falls back to "YES" for outcome 0 and "NO" for any
        // other index.
        val name = outcomes.getOrNull(hold.outcome)?.takeIf { it.isNotBlank() }
            ?: if (hold.outcome == 0) "YES" else "NO"
        return tmpl.replace("{o}", name).replace("{n}", sharesText(hold.shares))
    }

    /**
     * Sums shares per outcome over this market's status-0 positions with outcome 0 or 1, then
     * reports the larger side, with ties going to 0; for example YES 3 and NO 5 yields outcome 1
     * with 5 shares, and null is returned when both sums are zero.
     */
    fun myHold(positions: List<PmPosition>, marketId: Long): PmHold? {
        val shares = LongArray(2) { 0 }
        for (p in positions) {
            if (p.marketId != marketId || p.status != 0) continue
            if (p.outcome !in 0..1) continue
            shares[p.outcome] += p.shares
        }
        if (shares[0] == 0L && shares[1] == 0L) return null
        val o = if (shares[1] > shares[0]) 1 else 0
        return PmHold(outcome = o, shares = shares[o])
    }

    /** 持倉的 outcome；無則 -1。 */
    fun holdSide(hold: PmHold?): Int = hold?.outcome ?: -1

    /** 頭像縮寫：作者暱稱前 2 個字母數字，大寫；取不到則 "?"。 */
    fun initials(author: String): String {
        // Non-alphanumerics are dropped before taking two, so "@jo hn" yields "JO".
        val s = author.filter { it.isLetterOrDigit() }.take(2).uppercase()
        return if (s.isEmpty()) "?" else s
    }

    /** 建立時間距 `nowMs` 的分鐘數 → 「X 分鐘前」等；無建立時間給 null。 */
    fun ago(createdMs: Long?, nowMs: Long): SessionText.Ago? {
        val t = createdMs ?: return null
        // Integer division floors the gap to whole minutes, so 119 seconds counts as 1.
        return SessionText.ago((nowMs - t) / 60_000)
    }

    /** 把 like/unlike 回應套用到留言。 */
    fun withLike(p: PmPost, r: PmLike): PmPost = p.copy(likes = r.likes, liked = r.liked)

    /** 新增留言回應換算：待審（underReview）時回覆數不 +1。 */
    fun afterReply(parent: PmPost, reply: PmPost): PmPost =
        if (reply.underReview) parent else parent.copy(replies = parent.replies + 1)
}
