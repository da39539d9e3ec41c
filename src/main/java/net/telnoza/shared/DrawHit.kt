package net.telnoza.shared

/** 命中的繪圖：id + 第幾個錨點（handle）。 */
data class DrawHit(val id: String, val handle: Int)
