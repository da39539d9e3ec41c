package net.telnoza.shared

/** One server-suggested action attached to a chat bubble, rendered as a button.
 *
 *  Flat across the three variants with [type] as the discriminator; [arg] carries the one
 *  payload field, empty when the variant needs none. */
data class ChatAction(
    val type: String,
    val label: String,
    val arg: String
) {
    companion object {
        const val OPEN = "open"
        const val HANDOFF = "handoff"
        const val REPLY = "reply"

        /**
         * The three variant types; any other [type] string falls outside this set.
         */
        val KNOWN = setOf(OPEN, HANDOFF, REPLY)
    }
}
