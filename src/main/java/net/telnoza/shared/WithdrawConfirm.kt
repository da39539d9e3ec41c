package net.telnoza.shared

/** The withdrawal confirm dialog's body text: the amount, a fee line
 *  when a fee applies, the address when given, then the warning.
 *
 *  The fee template is caller-translated; `{fee}`/`{debit}` are
 *  substituted here with the fee and the amount plus fee. */
object WithdrawConfirm {

    fun text(
        amountMicro: Long,
        feeBp: Int?,
        chain: String?,
        address: String?,
        amountLabel: String,
        feeLabel: String,
        feeTemplate: String,
        addressLabel: String,
        warning: String,
    ): String {
        val lines = mutableListOf("$amountLabel ${Money.usd(amountMicro)}")
        // The fee line appears only when both the fee and the amount are positive. The debit shown
        // is the amount plus the fee.
        if (feeBp != null && feeBp > 0 && amountMicro > 0) {
            val f = Pm.fee(amountMicro, feeBp)
            lines += "$feeLabel " + feeTemplate
                .replace("{fee}", Money.usd(f))
                .replace("{debit}", Money.usd(amountMicro + f))
        }
        // The chain shares the label line and may be empty. The address goes on its own line.
        if (!address.isNullOrBlank()) lines += "$addressLabel ${chain.orEmpty()}\n$address"
        lines += warning
        return lines.joinToString("\n")
    }
}
