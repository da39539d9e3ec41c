package net.telnoza.shared

object ActLooks {
    /**
     * Exhaustive over the sealed ActEvent, so a new subtype needs a branch here.
     */
    fun of(e: ActEvent): ActLook = when (e) {
        is ActSettle -> when {
            // Status 2 is checked first, so it stays a plain cross whatever net is.
            e.status == 2 -> ActLook(ActIcon.CROSS, ActTone.PLAIN)
            (e.net ?: 0) > 0 -> ActLook(ActIcon.CHECK, ActTone.POS, 1)
            (e.net ?: 0) < 0 -> ActLook(ActIcon.CROSS, ActTone.NEG, -1)
            else -> ActLook(ActIcon.CHECK, ActTone.PLAIN)
        }
        is ActNotice -> notice(e.kind, e.amountMicro)
        is ActFunds -> funds(e.deposit, e.state)
    }

    /** Glyph, tone and sign for a funds row. Deposits are always signed +, green once credited
     *  (state 1); rejected or blocked withdrawals (states 3, 4) show a red cross. */
    fun funds(deposit: Boolean, state: Int): ActLook = if (deposit) {
        ActLook(ActIcon.IN, if (state == 1) ActTone.POS else ActTone.PLAIN, 1)
    } else when (state) {
        // Rejected or blocked withdrawals carry sign 0, so no amount sign is shown.
        3, 4 -> ActLook(ActIcon.CROSS, ActTone.NEG)
        else -> ActLook(ActIcon.OUT, ActTone.PLAIN, -1)
    }

    /** Unknown kinds fall back to a plain bell. */
    fun notice(kind: String, amountMicro: Long): ActLook = when (kind) {
        "trader_approved", "kyc_approved" -> ActLook(ActIcon.CHECK, ActTone.POS)
        "price_alert_up" -> ActLook(ActIcon.BELL, ActTone.POS)
        "ticket_replied" -> ActLook(ActIcon.CHAT, ActTone.PLAIN)
        // Wins and inflows are tinted green; the sign only shows when there is an amount.
        "pm_won" -> ActLook(ActIcon.CHECK, ActTone.POS, if (amountMicro > 0) 1 else 0)
        "withdrawal_paid", "withdrawal_approved" ->
            ActLook(ActIcon.OUT, ActTone.PLAIN, if (amountMicro > 0) -1 else 0)
        "totp_reset", "address_added", "login_new_device" -> ActLook(ActIcon.SHIELD, ActTone.WARN)
        "pm_lost" -> ActLook(ActIcon.CROSS, ActTone.NEG)
        "pm_void" -> ActLook(ActIcon.CROSS, ActTone.PLAIN)
        "kyc_rejected", "trader_rejected" -> ActLook(ActIcon.CROSS, ActTone.NEG)
        "kyc_more_docs", "trader_more_docs" -> ActLook(ActIcon.DOC, ActTone.WARN)
        "price_alert_down" -> ActLook(ActIcon.BELL, ActTone.NEG)
        "withdrawal_refunded", "withdrawal_rejected" -> ActLook(ActIcon.CROSS, ActTone.NEG)
        "deposit_credited" -> ActLook(ActIcon.IN, ActTone.POS, if (amountMicro > 0) 1 else 0)
        else -> ActLook(ActIcon.BELL, ActTone.PLAIN)
    }
}
