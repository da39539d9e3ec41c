/*
 * Turns settled positions into one CSV text: a BOM, the caller's header row, then one row per
 * position. Each value is formatted by the local helpers (side code, fixed two-decimal amounts,
 * prices scaled per symbol) and quoted through cell by row. settled checks the header length
 * before writing anything, so a mismatched header fails instead of producing shifted columns.
 */
package net.telnoza.shared

/**
 * 結算紀錄的 CSV 匯出（純函式）。
 */
object Csv {
    /** 檔頭的 UTF-8 BOM。 */
    const val BOM = "\ufeff"

    /** 每列欄數。 */
    const val COLS = 10

    /** RFC 4180：含逗號/引號/換行 → 整格引號化、內部引號重複。 */
    fun cell(v: String): String =
        if (v.any { it == ',' || it == '"' || it == '\n' || it == '\r' })
            "\"" + v.replace("\"", "\"\"") + "\""
        else v

    /**
     * Every cell goes through cell, so a value like a"b is written as "a""b".
     */
    fun row(cells: List<String>): String = cells.joinToString(",") { cell(it) }

    /**
     * 整份結算紀錄：[header] 為 10 個欄名（由呼叫端注入）；勝負的用語由 [wonLabel] 以 won 三態注入。
     * [header] 條數與每列欄數不符時直接拒絕，以免欄名與值錯開。
     */
    fun settled(
        rows: List<Position>,
        header: List<String>,
        scaleOf: (String) -> Int = { 6 },
        wonLabel: (Boolean?) -> String,
    ): String {
        // This fails fast with IllegalArgumentException before any output is built.
        require(header.size == COLS) {
            "CSV 的欄名有 ${header.size} 個而每一列有 $COLS 格 —— 對不上的話欄名與值會錯開，而那份檔案看起來完全正常"
        }
        return buildString {
            // The BOM is prepended only once, before the header, and rows end with '\n' alone.
            append(BOM)
            append(row(header)).append('\n')
            for (p in rows) {
                // Each row looks up its scale by symbol; the default of 6 applies when no lookup
                // is passed.
                val sc = scaleOf(p.symbol)
                append(row(listOf(
                    p.symbol,
                    sideLabelOf(p.side, p.play),
                    Fmt.durLabel(p.durationSeconds),
                    "${Money.payPct(p.payoutBp)}%",
                    plain(p.amount),
                    price(p.entryPrice, sc),
                    p.settlePrice?.let { price(it, sc) } ?: "",
                    p.settledAt,
                    wonLabel(p.won),
                    p.net?.let(::plain) ?: "",
                ))).append('\n')
            }
        }
    }

    /** 側別碼（機器碼）；未知組合回占位字串而非 throw。 */
    internal fun sideLabelOf(side: Int, play: Int): String = when (sideKind(side, play)) {
        // sideKind turns the side and play pair into one kind, so the same side number can map to
        // different labels depending on play.
        SIDE_UP -> "UP"
        SIDE_DOWN -> "DOWN"
        SIDE_RANGE -> "RANGE"
        SIDE_RANGE_OUT -> "RANGE_OUT"
        SIDE_TOUCH -> "TOUCH"
        SIDE_NO_TOUCH -> "NO_TOUCH"
        else -> "UNKNOWN(side=$side play=$play)"
    }

    /** micro → 兩位小數的純文字（金額用，不帶千分位）。 */
    internal fun plain(micro: Long): String {
        val neg = micro < 0
        val v = if (neg) -micro else micro
        // The sign is taken off first so that both the whole part and the remainder are
        // non-negative; integer division truncates the extra digits rather than rounding them.
        val s = "%d.%02d".format(v / Money.MICRO, (v % Money.MICRO) / 10_000)
        return if (neg) "-$s" else s
    }

    /** 價位依 scale 還原小數；scale ≤ 0 直出整數。 */
    internal fun price(v: Long, scale: Int): String {
        if (scale <= 0) return v.toString()
        var div = 1L
        repeat(scale) { div *= 10 }
        val neg = v < 0
        val a = if (neg) -v else v
        // The fraction is left-padded to scale digits: 12345 at scale 2 gives "123.45", and -5 at
        // scale 3 gives "-0.005".
        val s = "${a / div}.${(a % div).toString().padStart(scale, '0')}"
        return if (neg) "-$s" else s
    }
}
