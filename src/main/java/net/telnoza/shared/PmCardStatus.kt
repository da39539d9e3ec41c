/*
 * Maps market status codes 1–4 straight to their labels. Any other status falls through to quote
 * state, where stale is checked before open.
 */
package net.telnoza.shared

/** 预测市场卡状态文案。优先级：暂停/闭盘/结算/废单/同步中/空串。 */
object PmCardStatus {
    /** 各状态文案由调用点传入。 */
    class Labels(
        val settled: String,
        val voided: String,
        val suspended: String,
        val closedAwaiting: String,
        val updating: String,
    )

    fun text(status: Int, resolvedOutcome: Int, outcomes: List<String>, stale: Boolean, open: Boolean, l: Labels): String = when (status) {
        1 -> l.suspended
        2 -> l.closedAwaiting
        /**
         * The outcome name is appended only for outcome 0 or 1 when the index is inside the list.
         * For example, resolvedOutcome 1 with outcomes [Yes, No] gives "settled · No".
         */
        3 -> (if ((resolvedOutcome == 0 || resolvedOutcome == 1) && resolvedOutcome < outcomes.size) l.settled + " · " + outcomes[resolvedOutcome] else l.settled)
        4 -> l.voided
        else -> when {
            stale -> l.updating
            !open -> l.closedAwaiting
            else -> ""
        }
    }

    fun text(m: PmMarket, l: Labels): String =
        text(m.status, m.resolvedOutcome, m.outcomes, m.quote.stale, m.quote.open, l)

    /** 卡片不留空白：文案为空时回退为 updating。 */
    fun cardText(m: PmMarket, l: Labels): String = text(m, l).ifEmpty { l.updating }
}
