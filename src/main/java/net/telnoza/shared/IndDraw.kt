package net.telnoza.shared

/** How a series is drawn. */
enum class IndDraw { Line, Hist, Dots }
