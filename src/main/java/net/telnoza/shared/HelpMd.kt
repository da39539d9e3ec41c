package net.telnoza.shared

/** Small markdown reader: paragraphs separated by a blank line are joined with spaces;
 *  a line starting "- " or "* " is a bullet item; a line starting "#" is a bold heading;
 *  other lines join the open paragraph. */
object HelpMd {
    fun blocks(md: String): List<HelpBlock> {
        val out = ArrayList<HelpBlock>()
        val para = StringBuilder()
        fun flush() {
            val t = para.toString().trim()
            if (t.isNotEmpty()) out.add(HelpBlock(false, spans(t)))
            para.clear()
        }
        for (raw in md.replace("\r\n", "\n").split('\n')) {
            val line = raw.trimEnd()
            val t = line.trimStart()
            when {
                t.isEmpty() -> flush()
                // A marker without the following space, like "-x", is paragraph text.
                t.startsWith("- ") || t.startsWith("* ") -> {
                    flush()
                    out.add(HelpBlock(true, spans(t.substring(2).trim())))
                }
                t.startsWith("#") -> {
                    flush()
                    val h = t.trimStart('#').trim()
                    // The heading is one bold span, so inner ** markers are removed rather than
                    // parsed; a line of only # still ends the paragraph.
                    if (h.isNotEmpty()) out.add(HelpBlock(false, listOf(HelpSpan(h.replace("**", ""), true))))
                }
                else -> {
                    if (para.isNotEmpty()) para.append(' ')
                    para.append(t)
                }
            }
        }
        flush()
        return out
    }

    /** Split `**bold**` runs; an unclosed marker degrades to plain text. Empty spans drop. */
    fun spans(s: String): List<HelpSpan> {
        val out = ArrayList<HelpSpan>()
        var i = 0
        while (i < s.length) {
            val a = s.indexOf("**", i)
            // With no closing marker the rest, markers included, stays plain: "a **b" gives one
            // span "a **b".
            val b = if (a >= 0) s.indexOf("**", a + 2) else -1
            if (a < 0 || b < 0) {
                out.add(HelpSpan(s.substring(i), false))
                break
            }
            if (a > i) out.add(HelpSpan(s.substring(i, a), false))
            // An empty pair "****" adds no span.
            if (b > a + 2) out.add(HelpSpan(s.substring(a + 2, b), true))
            i = b + 2
        }
        return out.filter { it.text.isNotEmpty() }
    }
}
