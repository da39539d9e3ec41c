package net.telnoza.shared

/** Language match on the normalized codes; false when either code is blank. */
fun langMatches(a: String, b: String): Boolean {
    if (a.isEmpty() || b.isEmpty()) return false
    fun norm(s: String): String {
        val p = s.lowercase().replace('_', '-').split('-')
        // A four-letter second subtag is kept and any region dropped: "zh_Hant_TW" gives
        // "zh-hant", "en-US" gives "en".
        return if (p.size >= 2 && p[1].length == 4) p[0] + "-" + p[1] else p[0]
    }
    return norm(a) == norm(b)
}

const val TRADERS_PAGE = 100

/** Display-only: hides a non-positive allocating value. */
fun Me.allocatingShown(): Long? = allocating.takeIf { it > 0 }
