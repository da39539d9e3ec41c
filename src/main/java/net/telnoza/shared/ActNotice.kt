/*
 * Holds one activity notification and derives what it shows from its kind and optional text
 * fields: the kind picks a category from the companion sets, while the filled fields pick a detail
 * line or an alert heading.
 */
package net.telnoza.shared

data class ActNotice(
    override val at: String, val kind: String, val amountMicro: Long, val read: Boolean,
    val device: String = "", val ip: String = "", val chain: String = "",
    val title: String = "", val result: String = "", val name: String = "", val price: String = "",
    val target: String = "", val no: String = "", val subject: String = "",
) : ActEvent {
    /**
     * Branch order decides overlaps: "pm_won" is in both PM_SETTLE_KINDS and MONEY_KINDS but
     * resolves to SETTLE because that test runs first, and any unlisted kind falls to ACCOUNT.
     */
    override val cat: ActCat = when (kind) {
        in PM_SETTLE_KINDS -> ActCat.SETTLE
        in MONEY_KINDS -> ActCat.MONEY
        in NOTICE_KINDS -> ActCat.NOTICE
        else -> ActCat.ACCOUNT
    }
    /**
     * Null when an amount or price is present; otherwise the first filled field pair wins, e.g.
     * title "X" with result "" gives "X", and all-empty gives "".
     */
    val detailText: String? get() = when {
        amountMicro > 0 -> null
        price.isNotEmpty() -> null
        title.isNotEmpty() -> if (result.isEmpty()) title else "$title · $result"
        no.isNotEmpty() -> if (subject.isEmpty()) no else "$no · $subject"
        device.isNotEmpty() -> if (ip.isEmpty()) device else "$device · $ip"
        chain.isNotEmpty() -> chain
        else -> ""
    }
    /**
     * With price "5" and name "" this yields "5"; any name is prefixed with a space.
     */
    val alertHead: String get() = if (price.isEmpty()) "" else if (name.isEmpty()) price else "$name $price"
    val alertTarget: String get() = target

    companion object {
        val PM_SETTLE_KINDS = setOf("pm_won", "pm_lost", "pm_void")
        val NOTICE_KINDS = setOf("price_alert_up", "price_alert_down", "ticket_replied")
        val SECURITY_KINDS = setOf("login_new_device", "address_added", "totp_reset")
        val DEPOSIT_KINDS = setOf("deposit_credited")
        val WITHDRAWAL_KINDS = setOf("withdrawal_approved", "withdrawal_rejected", "withdrawal_paid", "withdrawal_refunded")
        val MONEY_KINDS = DEPOSIT_KINDS + WITHDRAWAL_KINDS + PM_SETTLE_KINDS
        val KNOWN = MONEY_KINDS + setOf(
            "kyc_approved", "kyc_rejected", "kyc_more_docs",
            "trader_approved", "trader_rejected", "trader_more_docs",
            "totp_reset", "address_added", "login_new_device",
            "price_alert_up", "price_alert_down", "ticket_replied",
        )
    }
}
