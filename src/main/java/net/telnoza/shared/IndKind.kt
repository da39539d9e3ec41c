package net.telnoza.shared

/** Every indicator kind. */
enum class IndKind { MA, EMA, WMA, BOLL, SAR, RSI, MACD, KDJ, STOCHRSI, ATR }
