package net.telnoza.shared

// A symbol's chart tab and the interval it shows.
data class SymTab(val id: Int, val interval: Interval)
