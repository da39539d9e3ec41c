package net.telnoza.shared

/** Outcome-tint tokens the renderers map to their own palette. */
enum class ActTone { POS, NEG, WARN, PLAIN }
