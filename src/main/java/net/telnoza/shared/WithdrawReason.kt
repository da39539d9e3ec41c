package net.telnoza.shared

/** The withdrawal history's reason line. Known codes map to local
 *  translations through `codeText`; an `other` reason shows the server's
 *  text inside the support template after the "other" word. */
object WithdrawReason {

    val REJECT: Set<String> = setOf("address_risk", "info_mismatch", "aml_review", "other")

    /** null when there is nothing to show */
    fun text(
        w: Withdrawal,
        codeText: (String) -> String?,
        otherWord: String,
        supportTemplate: String,
    ): String? {
        // Codes are compared trimmed and lowercased.
        val code = w.reasonCode.trim().lowercase()
        val raw = w.reason.trim()
        return when {
            // With no code, the raw text is shown, or null when it is empty.
            code.isEmpty() -> raw.ifEmpty { null }
            // "other" always shows its word, even when there is no server text.
            code == "other" -> if (raw.isEmpty()) otherWord
            else "$otherWord · " + supportTemplate.replace("{r}", raw)
            else -> codeText(code) ?: raw.ifEmpty { null }
        }
    }
}
