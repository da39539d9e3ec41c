package net.telnoza.shared

/**
 * A chart timeframe: its [wire] name (null for the client-side [Live] tape) and its bar length
 * in [seconds].
 */
enum class Interval(val wire: String?, val seconds: Long) {
    Live(null, 5),
    M1("1m", 60),
    M3("3m", 180),
    M5("5m", 300),
    M15("15m", 900),
    M30("30m", 1800),
    H1("1h", 3600),
    H4("4h", 14_400),
    D1("1d", 86_400),
    D3("3d", 3 * 86_400),
    W1("1w", 7 * 86_400),
    MN1("1M", 30 * 86_400),
}
