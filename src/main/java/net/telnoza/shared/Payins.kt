package net.telnoza.shared

import kotlin.math.abs

/**
 * Helpers for the pay-in sheet: amount formatting and validation, deposit modes, network
 * labels and quote countdowns.
 */
object Payins {
    enum class View { Form, Creating, Pending, Result }

    /**
     * Validates an amount typed by the user: it must parse to a positive value with at most
     * two decimals and lie within [min] and [max] (a bound of 0 means none).
     */
    fun check(text: String, min: Long, max: Long): Bad? {
        val micro = Stake.parse(text)
        if (micro == null || micro <= 0L) return Bad.NotANumber
        val s = text.trim().removePrefix("+")
        val dot = s.indexOf('.')
        // Decimals are counted in the text as typed, after the sign is dropped, so "1.234" is
        // rejected here even though it parsed. Unparseable or non-positive input has already
        // returned NotANumber.
        if (dot >= 0 && s.length - dot - 1 > 2) return Bad.TooManyDecimals
        if (min > 0 && micro < min) return Bad.TooSmall
        if (max > 0 && micro > max) return Bad.TooBig
        return null
    }

    enum class Bad { NotANumber, TooSmall, TooBig, TooManyDecimals }

    /** On Solana a token is identified by its mint rather than a contract. */
    fun contractIsMint(chain: String): Boolean = chain.equals("SOLANA", true)

    /**
     * Any status other than 0 or 1, negatives included, shows the result view.
     */
    fun view(p: Payin?) = when {
        p == null             -> View.Form
        p.status == 0         -> View.Creating
        p.status == 1         -> View.Pending
        else                  -> View.Result
    }

    /** Dollars with thousands grouping; trailing zeros of the fraction trimmed down to two places. */
    fun payExact(micro: Long): String {
        val ones = (abs(micro) / Money.MICRO).toString()
        val grouped = ones.mapIndexed { i, c ->
            val left = ones.length - i
            // A comma goes before each digit that has a multiple of three digits from it to the
            // end, itself included, so "1234567" becomes "1,234,567".
            if (i > 0 && left % 3 == 0) ",$c" else c.toString()
        }.joinToString("")
        // The remainder is zero-padded to six digits, stripped of trailing zeros, then padded back
        // to at least two: 500000 gives "50", 0 gives "00", 123400 gives "1234".
        val cents = (abs(micro) % Money.MICRO).toString().padStart(6, '0').trimEnd('0').padEnd(2, '0')
        return "${if (micro < 0) "-" else ""}$grouped.$cents"
    }

    /** A bare number you can paste: same as [payExact] without separators. */
    fun payCopy(micro: Long): String = payExact(micro).replace(",", "")

    /** Whether the pay-in uses the shared-tail deposit mode. */
    fun shared(p: Payin): Boolean = p.depositMode == SHARED_TAIL

    /** The shared-tail mode for chain/token pairs that support it, otherwise null. */
    fun modeFor(token: String, chain: String): String? =
        if ("${chain.uppercase()}:${token.uppercase()}" in SHARED_OK) SHARED_TAIL else null

    /**
     * Keys are upper case and modeFor upper-cases its inputs, so lookups ignore case.
     */
    private val SHARED_OK = setOf("TRON:USDT", "ETH:USDT", "ETH:USDC")
    const val SHARED_TAIL = "SHARED_TAIL"

    fun netLabel(chain: String): String = when (chain.uppercase()) {
        "TRON" -> "TRON (TRC20)"; "ETH" -> "Ethereum (ERC20)"; "SOLANA" -> "Solana"
        "BSC" -> "BNB Chain (BEP20)"; "ARBITRUM" -> "Arbitrum"; "BASE" -> "Base"
        "POLYGON" -> "Polygon"; else -> chain
    }

    /** A note to show for a token on a given chain, if any. */
    enum class ChainNote {
        UsdtShownAsUsdt0,   // USDT on Arbitrum/Polygon
        UsdcNotUsdcE,       // USDC on Arbitrum/Polygon
        BaseUsdcOnly,       // any token on Base
    }
    fun chainNote(token: String, chain: String): ChainNote? {
        val t = token.uppercase()
        return when (chain.uppercase()) {
            "ARBITRUM", "POLYGON" -> when (t) {
                "USDT" -> ChainNote.UsdtShownAsUsdt0
                "USDC" -> ChainNote.UsdcNotUsdcE
                else -> null
            }
            "BASE" -> ChainNote.BaseUsdcOnly
            else -> null
        }
    }

    /** Whole seconds left until [expireAtMs], never negative; 0 when there is no expiry. */
    fun secondsLeft(expireAtMs: Long?, nowMs: Long): Long =
        if (expireAtMs == null) 0L else ((expireAtMs - nowMs) / 1000).coerceAtLeast(0)

    /** The trimmed URL if it is a non-empty https link, otherwise null. */
    fun explorerUrl(url: String): String? = url.trim().takeIf {
        it.startsWith("https://", true) && it.length > 8
    }
}
