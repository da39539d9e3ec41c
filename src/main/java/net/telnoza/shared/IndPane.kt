package net.telnoza.shared

/** Where it's drawn: overlaid on the candles, or in an oscillator pane. */
enum class IndPane { Main, Osc }
