package net.telnoza.shared

/** Builds the category chips (category id to display name) from help rows. */
object HelpCats {
    /** The first usable name per category wins: the row's trimmed `categoryTitle`, or
     *  else a non-blank [fallback] for the category id. Rows with an empty category, or
     *  with no usable name, add no chip. */
    fun chips(rows: List<HelpRow>, fallback: (String) -> String?): List<Pair<String, String>> {
        val out = LinkedHashMap<String, String>()
        for (r in rows) {
            // The key is only set once a name is found, so a later row can still name a category
            // whose earlier rows had none.
            if (r.category.isEmpty() || out.containsKey(r.category)) continue
            val t = r.categoryTitle.trim().takeIf { it.isNotEmpty() }
                ?: fallback(r.category)?.takeIf { it.isNotBlank() }
            if (t != null) out[r.category] = t
        }
        return out.toList()
    }
}
