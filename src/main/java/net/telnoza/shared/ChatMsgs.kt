package net.telnoza.shared

object ChatMsgs {
    /** Showable kinds are 1..4; 4 = agent card. */
    fun visible(m: TicketMsg) = m.kind in 1..4

    /** Dedup key: stable id when present, else seq, else a content fingerprint. */
    fun key(m: TicketMsg): String =
        if (m.id.isNotEmpty()) "id:${m.id}"
        else if (m.seq > 0) "seq:${m.seq}"
        else "ab:${m.at}\u0000${m.body}"

    /**
     * Merge [incoming] (a later server snapshot) into [old], deduping by [key].
     * If no row has a seq, the merged order is kept as is; otherwise rows sort
     * by seq, rows without a seq follow the nearest preceding seq, and ties keep
     * their list position.
     */
    fun merge(old: List<TicketMsg>, incoming: List<TicketMsg>): List<TicketMsg> {
        // Replacing an existing key keeps its first insertion position, so a refreshed row stays
        // where the old one was.
        val byKey = LinkedHashMap<String, TicketMsg>()
        // Rows that are not visible are dropped from both lists.
        for (m in old) if (visible(m)) byKey[key(m)] = m
        for (m in incoming) if (visible(m)) byKey[key(m)] = m   // incoming wins refresh
        val all = byKey.values.toList()
        if (all.none { it.seq > 0 }) return all                 // preserve given order
        // Seqless rows before any seq get key 0 and sort first.
        var last = 0
        // For seqs [5, 0, 3] the keys are 5, 5, 3, so the order becomes seq 3, seq 5, then the
        // seqless row.
        val keyed = all.mapIndexed { i, m ->
            if (m.seq > 0) last = m.seq
            val k = if (m.seq > 0) m.seq else last               // seqless rows follow the nearest preceding seq
            Triple(k, i, m)
        }
        // The list index breaks ties, so equal keys keep their merged order.
        return keyed.sortedWith(compareBy({ it.first }, { it.second })).map { it.third }
    }

    /**
     * Cross-ticket guard: a refresh result only applies if it is the ticket we
     * are still viewing; otherwise null.
     */
    fun sameTicket(t: TicketDetail?, id: String): TicketDetail? =
        if (t != null && id.isNotEmpty() && t.id == id) t else null

    /**
     * The new latest-seen high-water mark — the max of the prior mark and
     * every seq in [msgs] (0 when [msgs] is empty).
     */
    fun lastSeq(msgs: List<TicketMsg>, fallback: Int = 0): Int =
        maxOf(fallback, msgs.maxOfOrNull { it.seq } ?: 0)

    /**
     * The allow-listed internal chat actions carried by [m]. Only kind 4
     * (agent card) ever has actions; each must carry a real label, a KNOWN
     * type, a non-blank arg for "reply", and — for "open" — an arg that
     * resolves to an allow-listed internal [ChatLink] route (anything else is
     * dropped).
     */
    fun actionsOf(m: TicketMsg): List<ChatAction> {
        if (m.kind != 4) return emptyList()   // only agent cards render actions
        return m.actions.filter { a ->
            a.label.isNotBlank() &&
                a.type in ChatAction.KNOWN &&
                (a.type != "open" || ChatLink.parse(a.arg) != null) &&
                (a.type != "reply" || a.arg.isNotBlank())
        }
    }
}
