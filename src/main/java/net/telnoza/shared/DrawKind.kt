package net.telnoza.shared

enum class DrawKind(val key: String, val points: Int) {
    Trend("trend", 2),   // 趨勢線（線段）
    Ray("ray", 2),       // 射線（→ 無限延伸）
    Ext("ext", 2),       // 無限線（← → 兩端延伸）
    HLine("hline", 1),   // 水平線
    HRay("hray", 1),     // 水平射線（→）
    VLine("vline", 1),   // 垂直線
    Channel("channel", 3), // 平行通道：p1↔p2 為主線，p3 定出平行的第二條線
    Rect("rect", 2),     // 矩形（兩角）
    Fib("fib", 2),       // 費波納契回撤（高低點，畫多條水平位）
    Measure("measure", 2), // 量測：p1→p2 漲跌幅 + 距離根數
    Text("text", 1);     // 文字標註（點即放，點開輸入）
    /**
     * Returns null for unknown keys. Keys must stay unique, since the first match wins.
     */
    companion object { fun of(key: String) = entries.firstOrNull { it.key == key } }
}
