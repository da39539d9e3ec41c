package net.telnoza.shared

/** ISO 時間串 → epoch 毫秒。共用 `parseIsoMs`。 */
object DiscussionTime {
    /**
     * Null here becomes a null Discussion.ago result.
     */
    fun ms(iso: String): Long? = parseIsoMs(iso)
}
