/*
 * Checks deposit (pay-in) and withdrawal helpers: amount validation, network modes and labels,
 * countdowns, reading addresses from QR payloads, address checks, confirmation text, document
 * gates, and reason and block codes. Each helper is called directly with plain values. The user
 * fixture sets the document limits that the gates compare against.
 */
package net.telnoza.shared

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class FundsTest {
    /**
     * This user's document limits are 2_000 dollars for one withdrawal and 5_000 in total, with
     * 4_000 already paid out, all in millionths.
     */
    private val me = Me(1, "ana@telnoza.example", "Ana", true, 1, "Active", true, "", false, 1, "Basic",
        docSingle = 2_000_000_000, docTotal = 5_000_000_000, paidTotal = 4_000_000_000)
    private val evm = "0x52908400098527886E0F7030069857D2E4169EE7"
    private val tron = "TJCnKsPa7y5okkXvQAidZBzqx3QyQ6sxMW"

    @Test fun `J15 pay in, scan an address, confirm a withdrawal and gate it`() {
        // A null result means the amount passes; a maximum of 0 puts no upper bound on 250.5.
        assertNull(Payins.check("250.5", 10_000_000, 0))
        assertEquals(Payins.SHARED_TAIL, Payins.modeFor("usdt", "tron"))
        assertEquals("TRON (TRC20)", Payins.netLabel("tron"))
        assertEquals("1,234.50", Payins.payExact(1_234_500_000))
        assertEquals(Payins.View.Pending, Payins.view(Payin("p1", 1, "USDT", "TRON", 250_500_000, 250_500_000, 0)))
        // The reference time is ten minutes before the deadline, so the remaining time reads 10:00
        // and is not yet urgent.
        val left = PayinLeft.seconds("2026-12-10T00:10:00Z", 1_796_860_800_000)
        assertEquals("10:00", PayinLeft.text(left))
        assertFalse(PayinLeft.urgent(left))

        assertEquals(evm, AddrQr.extract("ethereum:$evm@1?value=1e18"))
        assertTrue(AddressFormat.ok("Ethereum", evm))
        // A fee of 50 on 100 dollars shows as $0.50, and the debit shows as amount plus fee,
        // $100.50.
        assertEquals(
            "Amount $100.00\nFee $0.50 (debit $100.50)\nTo Tron\n$tron\nCheck the address",
            WithdrawConfirm.text(100_000_000, 50, "Tron", tron, "Amount", "Fee", "{fee} (debit {debit})", "To", "Check the address"),
        )
        // The 4_000 already paid plus 1_500 requested passes the 5_000 total, so the total limit
        // applies.
        assertEquals(WithdrawDocs.Need.TOTAL, WithdrawDocs.need(me, 1_500_000_000))
        assertEquals("Over $5,000 in total", WithdrawDocs.text(me, WithdrawDocs.Need.TOTAL, "", "Over {total} in total", "KYC"))
        assertEquals("Risky address", WithdrawReason.text(
            Withdrawal(1, 1, 0, 3, "TRON", "", tron, "", "", "Address_Risk", ""), { if (it == "address_risk") "Risky address" else null }, "Other", "{r}"))
        assertEquals("kyc", WithdrawBlock.code(" KYC "))
    }

    @Test fun `amounts, addresses and gates refuse what is not allowed`() {
        assertEquals(Payins.Bad.TooManyDecimals, Payins.check("1.005", 0, 0))
        assertEquals(Payins.Bad.NotANumber, Payins.check("-5", 0, 0))
        assertEquals(Payins.Bad.TooSmall, Payins.check("9.99", 10_000_000, 0))
        assertEquals(Payins.Bad.TooBig, Payins.check("1,000.01", 0, 1_000_000_000))
        assertNull(Payins.modeFor("USDC", "TRON"))
        assertNull(Payins.explorerUrl("http://tronscan.example/tx/1"))
        assertNull(PayinLeft.text(0))
        assertEquals(0, PayinLeft.seconds("garbled", 0))
        assertNull(AddrQr.extract("https://telnoza.example/$evm"))
        assertEquals(evm, AddrQr.extract("ethereum:pay?address=$evm&amount=5"))
        assertNull(AddrQr.extract("0x1234"))
        assertFalse(AddressFormat.ok("tron", evm))
        assertTrue(AddressFormat.ok("Bitcoin", "anything"))
        // With no fee and a blank address, the fee and destination lines are left out.
        assertEquals("Amount $1.00\nOK", WithdrawConfirm.text(1_000_000, 0, null, " ", "Amount", "Fee", "", "To", "OK"))
        // One millionth over the single limit of 2_000 triggers the single gate, while a kycState
        // of 2 gives NONE even for 9_000.
        assertEquals(WithdrawDocs.Need.SINGLE, WithdrawDocs.need(me, 2_000_000_001))
        assertEquals(WithdrawDocs.Need.NONE, WithdrawDocs.need(me.copy(kycState = 2), 9_000_000_000))
        assertTrue(WithdrawDocs.isKycBlock(WithdrawResult(state = 4, blockCode = "KYC ")))
        assertFalse(WithdrawDocs.isKycBlock(WithdrawResult(state = 2, blockCode = "kyc")))
        // Unknown reasons use the fallback label, and the trimmed detail fills the template after
        // a · separator.
        assertEquals("Other · Ask support: sanctions", WithdrawReason.text(
            Withdrawal(1, 1, 0, 3, "TRON", "", tron, "", "", "other", " sanctions "), { null }, "Other", "Ask support: {r}"))
        assertNull(WithdrawBlock.code("banned"))
    }
}
