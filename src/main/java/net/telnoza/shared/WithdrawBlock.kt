package net.telnoza.shared

/** Withdrawal block codes the client knows. */
object WithdrawBlock {

    val KNOWN: Set<String> = setOf(
        "email", "totp", "kyc", "frozen", "restricted", "no_mailer", "token_failed",
    )

    /** Trimmed, lowercased code when it is known, else null. */
    fun code(raw: String?): String? {
        // A null input gives null. " KYC " normalizes to "kyc".
        val k = raw?.trim()?.lowercase() ?: return null
        return k.takeIf { it in KNOWN }
    }
}
