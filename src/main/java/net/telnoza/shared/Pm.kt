package net.telnoza.shared

/** 预测市场金额/价格换算：金额以 μUSDC 计，价格以 bp 计（PRICE_BP = 100%）。 */
object Pm {
    /**
     * At this price one μUSDC buys exactly one share micro-unit.
     */
    const val PRICE_BP = 10000L

    /** 标价单位仅展示语义：true 显示 %，false 显示 ¢；数值运算仍用 bp。 */
    var priceAsPercent: Boolean = false

    fun cents(n: Long): String = "$n${if (priceAsPercent) "%" else "¢"}"

    /** bp → 价格文本，四舍五入到 0.1¢；整数时不带小数，负值按 0 处理。 */
    fun bpPrice(bp: Int): String {
        // Adding 5 before dividing rounds half up: 1234 bp gives 123 tenths ("12.3¢"), 1235 gives
        // 124 ("12.4¢"), 5000 gives "50¢".
        val tenths = (bp.coerceAtLeast(0) + 5) / 10
        return "${if (tenths % 10 == 0) "${tenths / 10}" else "${tenths / 10}.${tenths % 10}"}${if (priceAsPercent) "%" else "¢"}"
    }

    /** 费用：amountMicro × feeBp / 10000（向上取整）；amountMicro≤0 或 feeBp≤0 → 0。 */
    fun fee(amountMicro: Long, feeBp: Int): Long {
        if (amountMicro <= 0L || feeBp <= 0) return 0L
        // Adding 9999 rounds up: 1_000_001 μ at 30 bp is 30_000_030, so the fee is 3001, not 3000.
        return (amountMicro * feeBp + 9999) / 10_000
    }
    /**
     * Buyer's full outlay, e.g. 1_000_001 at 30 bp gives 1_003_002.
     */
    fun total(amountMicro: Long, feeBp: Int): Long = amountMicro + fee(amountMicro, feeBp)

    /** 份数：amountMicro × 1e4 / priceBp；下限取整（amountMicro≤0 或 priceBp≤0 → 0）。 */
    fun shares(amountMicro: Long, priceBp: Int): Long =
        if (amountMicro <= 0L || priceBp <= 0) 0L else amountMicro * PRICE_BP / priceBp

    /** 赢时赔付：每份兑付 1，赔付额即份额（微单位）。 */
    fun payoutIfWon(sharesMicro: Long): Long = sharesMicro

    /** priceBp → μUSDC（每 bp = 100 μUSDC）。 */
    fun priceUsdMicro(priceBp: Int): Long = priceBp.toLong() * 100

    /** 行情中价展示：未开盘→"—"；pricing==2 显示 `n¢`，否则 `n%`（n = midBp / 100）。 */
    fun midDisplay(midBp: Int, pricing: Int, open: Boolean): String =
        if (!open) "—" else (midBp / 100).let { n ->
            if (pricing == 2) "$n¢" else "$n%"
        }

    /** 分类名解析：key 未知时原样展示。 */
    fun categoryLabel(key: String, labels: Map<String, String>): String =
        if (key.isEmpty()) "" else labels[key] ?: key

    /** 是否显示原文题名：有 lang、有题名语言、未翻译且两者语言不同 → 原文。 */
    fun showsOriginal(lang: String?, titleLang: String?, translated: Boolean?): Boolean =
        !lang.isNullOrEmpty() && !titleLang.isNullOrEmpty() && translated == false && titleLang != lang

    // —— 平仓 ——

    /** 卖出毛收 μUSDC：份 × 卖bp / PRICE_BP（下限取整，同 shares 口径）。 */
    fun sellGross(sharesMicro: Long, sellBp: Int): Long =
        if (sharesMicro <= 0L || sellBp <= 0) 0L else sharesMicro * sellBp / PRICE_BP

    /** 卖方费（向上取整；封顶为毛收入，净额不为负）。 */
    fun sellFee(grossMicro: Long, feeBp: Int): Long {
        if (grossMicro <= 0L || feeBp <= 0) return 0L
        // With a tiny gross the rounded-up fee could exceed it: gross 1 at 1 bp gives fee 1, net
        // 0.
        return ((grossMicro * feeBp + 9999) / PRICE_BP).coerceAtMost(grossMicro)
    }

    /** 卖出净额 μUSDC：毛 − 费。 */
    fun sellNet(sharesMicro: Long, sellBp: Int, feeBp: Int): Long {
        val g = sellGross(sharesMicro, sellBp)
        return g - sellFee(g, feeBp)
    }

    /** 仓位展示「投入」：含买入费的总出资 cost+fee。 */
    fun stake(p: PmPosition): Long = p.cost + p.fee

    /** 仓位展示「净值」：status 0 → null；否则实收 − 成本 − 费。 */
    fun net(p: PmPosition): Long? =
        if (p.status == 0) null else p.payout - p.cost - p.fee

    /** 仓位展示「平仓价」bp：1→100¢；2→0¢；4→exitPriceBp；其余→null。 */
    fun exitBp(p: PmPosition): Int? = when (p.status) {
        1 -> PRICE_BP.toInt()
        2 -> 0
        4 -> p.exitPriceBp
        else -> null
    }

    /** 按当前卖价估算持仓：可卖时返回（卖出净额, 净额 − 投入），否则 null。 */
    fun holdingValue(p: PmPosition, q: PmQuote): Pair<Long, Long>? {
        // An outcome index outside the sell-price list counts as price 0, so the result is null.
        val bp = q.sellBp.getOrNull(p.outcome) ?: 0
        if (q.sellOpen && bp > 0) {
            val back = sellNet(p.shares, bp, q.feeBp)
            // The second value subtracts the stake, buy fee included, and may be negative.
            return back to (back - stake(p))
        }
        return null
    }
}
