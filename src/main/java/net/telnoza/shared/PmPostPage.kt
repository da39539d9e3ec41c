package net.telnoza.shared

/** A page of posts plus the total count. */
data class PmPostPage(val rows: List<PmPost>, val total: Int, val offset: Int)
