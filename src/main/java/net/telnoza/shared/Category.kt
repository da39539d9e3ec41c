package net.telnoza.shared

/** One selectable category: its [key], its display [label] and its [open] count. */
data class Category(val key: String, val label: String, val open: Int)
