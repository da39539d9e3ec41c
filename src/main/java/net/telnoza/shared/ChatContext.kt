package net.telnoza.shared

/** Where the user is right now — sent with every chat turn: the screen, an optional
 *  reference ([refKind]/[refId]), the app name/version and the language. */
data class ChatContext(
    val screen: String,
    val refKind: String = "none",
    val refId: String = "",
    val app: String = "",
    val version: String = "",
    val lang: String = ""
) {
    companion object {
        /**
         * Any kind outside this set is replaced by "none" in [of].
         */
        val REF_KINDS = setOf("order", "pm_position", "deposit", "withdrawal", "market", "kyc", "none")

        /** App name and version filled into every context built by [of]. */
        @Volatile var app = ""
        /**
         * Volatile so a value set on one thread is seen by [of] on another.
         */
        @Volatile var version = ""

        /** Build the per-turn context: an unknown kind becomes "none", the ref id is sent
         *  only for kinds other than "none" and "kyc", and screen and ref id are capped at
         *  64 characters. */
        fun of(screen: String, refKind: String = "none", refId: String = "", lang: String = ""): ChatContext {
            // For example, "ticket" becomes "none", so its ref id is then dropped.
            val k = refKind.takeIf { it in REF_KINDS } ?: "none"
            return ChatContext(screen.take(64), k,
                if (k == "none" || k == "kyc") "" else refId.trim().take(64),
                app, version, lang)
        }
    }
}
