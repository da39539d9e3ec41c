package net.telnoza.shared

/** Quick-card hide decision — pure. */
object QuickCard {
    /**
     * True ⇒ the quick card is hidden.
     *
     * @param session per-session "hide" toggle — hides regardless of the other inputs.
     * @param account the account's "keep hidden" preference; `null` when not loaded.
     *   Authoritative when non-null.
     * @param local the device-local stored preference, used ONLY while `account` is `null`.
     */
    fun hidden(session: Boolean, account: Boolean?, local: Boolean): Boolean =
        session || (account ?: local)
}
