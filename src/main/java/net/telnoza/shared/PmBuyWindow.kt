/*
 * Sorts a market into one of four buy states from its status, open flag and buyUntil deadline,
 * checked against a clock the caller supplies. The state is then turned into optional card text.
 * The PmMarket overload only unpacks fields into the primitive overload.
 */
package net.telnoza.shared

sealed interface PmBuyWindow {
    data object Open : PmBuyWindow
    data class Until(val buyUntil: String) : PmBuyWindow
    data object Closed : PmBuyWindow
    data object NotTrading : PmBuyWindow

    companion object {
        /** 非交易中 → NotTrading；无 buyUntil → Open；buyUntil 可解析且 ≤ nowMs → Closed，
         *  否则 Until；字面无法解析 → Open。 */
        fun of(status: Int, open: Boolean, buyUntil: String, nowMs: Long): PmBuyWindow {
            if (status != 0 || !open) return NotTrading
            val t = buyUntil.trim()
            if (t.isEmpty()) return Open
            // An unparseable deadline is treated as Open, not Closed.
            val ms = Countdown.parse(t) ?: return Open
            // A deadline exactly equal to nowMs already counts as Closed; Until keeps the trimmed
            // text.
            return if (ms <= nowMs) Closed else Until(t)
        }

        fun of(m: PmMarket, nowMs: Long): PmBuyWindow =
            of(m.status, m.quote.open, m.quote.buyUntil, nowMs)

        /** 列表卡文案：Open/NotTrading→null；Until 用 DateFmt.endsAtTime 填入模板中的 `{t}`；
         *  Closed→closed。 */
        fun text(w: PmBuyWindow, closesTemplate: String, closed: String): String? = when (w) {
            is Until -> closesTemplate.replace("{t}", DateFmt.endsAtTime(w.buyUntil))
            Closed -> closed
            Open, NotTrading -> null
        }
    }
}
