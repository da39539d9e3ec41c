package net.telnoza.shared

/**
 * Pure PM text helpers. The {n} token must never render.
 */
object PmText {
    /**
     * Any run of two or more whitespace characters, tabs and newlines included, becomes one space.
     */
    private val spaces = Regex("""\s{2,}""")

    /** Strips {n} and collapses the doubled/dangling spaces it leaves, so
     *  "{n} gün Saat Düşük ≥ TL" → "gün Saat Düşük ≥ TL". */
    fun label(template: String): String =
        template.replace("{n}", "").replace(spaces, " ").trim()
}
